// Stands in for the app's itinerary resolver server (its own REST API, not to be had here): routes, distances and polylines.
package resolverserver

import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

internal data class Position(val latitude: Double, val longitude: Double)

internal object Routes {

    private const val EARTH_RADIUS_METERS = 6_371_008.8
    private const val STEP_METERS = 50.0

    /** "lat,lng" to a position, or null when it is not one. */
    fun parse(text: String?): Position? {
        val parts = text?.split(",") ?: return null
        if (parts.size != 2) return null
        val latitude = parts[0].trim().toDoubleOrNull() ?: return null
        val longitude = parts[1].trim().toDoubleOrNull() ?: return null
        if (abs(latitude) > 90 || abs(longitude) > 180) return null
        return Position(latitude, longitude)
    }

    fun distance(from: Position, to: Position): Double {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * EARTH_RADIUS_METERS * asin(sqrt(h.coerceAtMost(1.0)))
    }

    fun length(points: List<Position>): Double =
        points.zipWithNext { a, b -> distance(a, b) }.sum()

    /** A made-up but steady terrain: gentle hills of a few tens of metres, the same for the same place. */
    fun altitude(position: Position): Double {
        val lat = Math.toRadians(position.latitude)
        val lng = Math.toRadians(position.longitude)
        return 60.0 + 35.0 * sin(lat * 2_000) * cos(lng * 1_500) + 15.0 * sin((lat + lng) * 5_000)
    }

    /**
     * The leg's points at the precision of the polyline (1e-5 degree): a straight line in linear mode,
     * otherwise first along the meridian to the destination's latitude, then along the parallel.
     */
    fun leg(from: Position, to: Position, mode: String): List<Position> {
        val corners = if (mode == "linear") listOf(from, to) else listOf(from, Position(to.latitude, from.longitude), to)
        val points = ArrayList<Position>()
        corners.zipWithNext { a, b ->
            val steps = max(1, ceil(distance(a, b) / STEP_METERS).toInt())
            for (i in 0..steps) {
                val t = i.toDouble() / steps
                points.add(rounded(Position(a.latitude + (b.latitude - a.latitude) * t, a.longitude + (b.longitude - a.longitude) * t)))
            }
        }
        val distinct = points.filterIndexed { i, p -> i == 0 || p != points[i - 1] }
        return if (distinct.size == 1) listOf(distinct[0], distinct[0]) else distinct
    }

    private fun rounded(position: Position) =
        Position((position.latitude * 1e5).roundToLong() / 1e5, (position.longitude * 1e5).roundToLong() / 1e5)

    /** Encoded polyline: latitude and longitude in 1e-5 degrees, altitude in 1e-2 metres, each as a delta. */
    fun encode(points: List<Position>, withAltitude: Boolean): String {
        val result = StringBuilder()
        var lastLat = 0L
        var lastLng = 0L
        var lastAlt = 0L
        for (point in points) {
            val lat = (point.latitude * 1e5).roundToLong()
            val lng = (point.longitude * 1e5).roundToLong()
            encodeValue(lat - lastLat, result)
            encodeValue(lng - lastLng, result)
            lastLat = lat
            lastLng = lng
            if (withAltitude) {
                val alt = (altitude(point) * 1e2).roundToLong()
                encodeValue(alt - lastAlt, result)
                lastAlt = alt
            }
        }
        return result.toString()
    }

    private fun encodeValue(delta: Long, result: StringBuilder) {
        var value = if (delta < 0) (delta shl 1).inv() else delta shl 1
        while (value >= 0x20) {
            result.append(((0x20 or (value and 0x1F).toInt()) + 63).toChar())
            value = value shr 5
        }
        result.append((value + 63).toInt().toChar())
    }
}
