/*
 * Computes distances and bearings between latitude/longitude pairs by delegating to
 * Location.distanceBetween. Point and Coordinate values are reduced to raw doubles, and the path
 * helpers add up the distances between consecutive points of a list or a sequence.
 */
package app.util

import android.location.Location
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.simulation.Point

object Distances {
    @JvmStatic
    fun distanceBetweenPoints(location1: Point, location2: Point): Float {
        return distanceMeters(
            location1.latitude,
            location1.longitude,
            location2.latitude,
            location2.longitude
        )
    }

    fun bearingBetweenCoordinates(location1: Coordinate, location2: Coordinate): Float {
        // Equal coordinates return 0 without calling the platform.
        if (location1 == location2) return 0f
        // A length of three makes distanceBetween also write the initial bearing at index 1 and
        // the final bearing at index 2.
        val results = FloatArray(3)
        Location.distanceBetween(
            location1.latitude,
            location1.longitude,
            location2.latitude,
            location2.longitude,
            results
        )
        // Index 2 holds the final bearing in degrees, the heading on arrival at location2.
        return results[2]
    }

    fun distanceMeters(
        latitude1: Double,
        longitude1: Double,
        latitude2: Double,
        longitude2: Double
    ): Float {
        if (latitude1 == latitude2 && longitude1 == longitude2) return 0f
        // A length of one asks only for the distance, in metres, at index 0.
        val results = FloatArray(1)
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results)
        return results[0]
    }

    fun listPathLength(locations: List<Point>): Float {
        // Each segment is truncated to whole metres before summing, so segments of 1.7 m and 2.6 m
        // add up to 3, not 4.3; fewer than two points gives 0.
        var length = 0L
        if (locations.size >= 2) {
            for (index in 1 until locations.size) {
                val previous = locations[index - 1]
                val current = locations[index]
                length += distanceBetweenPoints(previous, current).toLong()
            }
        }
        return length.toFloat()
    }

    fun sequencePathLength(points: Sequence<Point>): Float {
        var length = 0L
        var lastPoint: Point? = null
        // The sequence is read once, keeping only the previous point; this gives the same
        // truncated sum as listPathLength, and 0 for an empty or single-point sequence.
        for (currentPoint in points) {
            lastPoint?.let { previous ->
                length += distanceBetweenPoints(previous, currentPoint).toLong()
            }
            lastPoint = currentPoint
        }
        return length.toFloat()
    }
}
