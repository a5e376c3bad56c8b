/*
 * Holds the changing state of one running route simulation: position, waypoint and leg, distance
 * covered, speed ratio, pause state and tick counters. Callers change the var fields in place, and
 * the derived values read the clock on each access.
 */
package app.model

import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Simulation
import kotlin.math.max

data class SimulationContext(
    val simulation: Simulation,
    var currentCoordinate: Coordinate,
    var currentWaypoint: Part? = null,
    var currentLeg: Part? = null,
    var elapsedDistance: Float = 0f,
    val startTime: Long = System.currentTimeMillis(),
    var speedRatio: Float = 1f,
    var isPaused: Boolean = false,
    var pauseUntil: Long = 0,
    var providerExtra: Map<Any, Any> = mutableMapOf(),
    var expectedMsBetweenTicks: Int = 1000,
    var tickCount: Long = 0
) {

    /**
     * Ticks due by wall clock but not yet counted: 3500 ms since start at 1000 ms per tick gives
     * 3, minus a tickCount of 2 leaves 1.
     */
    val elapsedTicks get() = (System.currentTimeMillis() - startTime) / expectedMsBetweenTicks - tickCount
    val elapsedSeconds get() = (System.currentTimeMillis() - startTime) / 1000

    /**
     * True while manually paused, or before a pauseUntil time; a pauseUntil of 0 means no timed
     * pause.
     */
    val isPausedNow get() = isPaused || (pauseUntil != 0L && System.currentTimeMillis() < pauseUntil)

    fun increaseSpeedRatio(amount: Float = 0.1f) = run {
        speedRatio += amount
        speedRatio
    }

    fun decreaseSpeedRatio(amount: Float = 0.1f) = run {
        // Floored at zero: 0.05 minus 0.1 gives 0, never a negative ratio.
        speedRatio = max(0f, speedRatio - amount)
        speedRatio
    }

    fun resetPosition() {
        // Requires a non-empty allPoints, since first() throws otherwise.
        currentCoordinate = simulation.allPoints.first().toCoordinate()
        currentWaypoint = simulation.parts.firstOrNull { it.isWaypoint }
        currentLeg = simulation.parts.firstOrNull { it.isLeg }
        // Drops the coordinates provider's cursor, so it starts again from the first point.
        providerExtra = mutableMapOf()
    }

    override fun toString(): String =
        "SimulationContext(id=${simulation.id}, currentCoordinate=$currentCoordinate, currentWaypoint=${currentWaypoint?.id}, currentLeg=${currentLeg?.id}, elapsedDistance=$elapsedDistance, startTime=$startTime, speedRatio=$speedRatio, isPaused=$isPaused, pauseUntil=$pauseUntil, providerExtra=$providerExtra)"
}
