/*
 * Snapshot of one emitted mock location, together with figures on how far the simulation has
 * progressed.
 */
package app.model

import android.location.Location
import kotlin.math.min

data class MockedLocation(
    val location: Location,
    val elapsedDistance: Float,
    val secondsAfterLast: Double,
    val totalDistance: Long,
    val startTime: Long,
    val speedRatio: Float
) {
    val secondsSinceStart get() = (System.currentTimeMillis() - startTime) / 1000
    /**
     * Capped at 1, so 120 of 100 distance units reads as 1.
     */
    val progress get() = min(1f, elapsedDistance / totalDistance)
}
