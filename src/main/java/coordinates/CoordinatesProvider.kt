package coordinates

import app.model.SimulationContext
import app.util.Distances
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Point

/**
 * Walks the legs' points in order. The cursor (segment index and metres into that segment) lives
 * in the context's providerExtra, so it is persisted with the context and restored with it.
 */
class CoordinatesProvider private constructor(private val context: SimulationContext) {

    /**
     * Legs without points are left out of the route and out of the leg indices below.
     */
    private val legs: List<Part> = context.simulation.legs.filter { it.points.isNotEmpty() }.toList()
    private val points: List<Point> = legs.flatMap { it.points }

    /**
     * Index in points of each leg's last point, so reaching it means reaching the next waypoint.
     */
    private val legEnds: List<Int> = legs.runningFold(-1) { end, leg -> end + leg.points.size }.drop(1)

    /**
     * Segment i runs from points[i] to points[i+1], across leg boundaries too; n points give n-1
     * segments.
     */
    private val segmentLengths: List<Double> = (0 until points.size - 1).map { index ->
        Distances.distanceMeters(
            points[index].latitude, points[index].longitude,
            points[index + 1].latitude, points[index + 1].longitude
        ).toDouble()
    }

    companion object {
        const val EXTRA_SEGMENT = "CoordinatesProvider.segment"
        const val EXTRA_OFFSET = "CoordinatesProvider.offset"

        fun create(simulationContext: SimulationContext): CoordinatesProvider =
            CoordinatesProvider(simulationContext)
    }

    /**
     * Moves stepMeters along the route and returns the new position. Reaching a waypoint with a
     * pause stops there and sets pauseUntil; the end returns the last point exactly.
     */
    fun coordinateAt(stepMeters: Double): Coordinate {
        var (segment, offset) = readCursor()
        var remaining = stepMeters

        // Example: lengths [10, 20], cursor (0, 4), step 15. 4 + 15 passes the first segment, 9
        // metres remain, giving cursor (1, 9) and fraction 0.45.
        while (segment < points.size - 1) {
            val length = segmentLengths[segment]
            if (offset + remaining < length) {
                offset += remaining
                saveCursor(segment, offset)
                return interpolate(segment, offset / length)
            }
            remaining -= length - offset
            segment++
            offset = 0.0

            // With legs of 3 and 2 points legEnds is [2, 4]: reaching segment 2 means leg 0 is
            // done.
            val leg = legEnds.indexOf(segment)
            // The last leg's end has no next leg; it is handled after the loop.
            if (leg >= 0 && leg < legs.size - 1) {
                val waypoint = context.simulation.getNextPart(legs[leg])?.takeIf { it.isWaypoint }
                if (waypoint != null) context.currentWaypoint = waypoint
                context.currentLeg = legs[leg + 1]
                if (waypoint != null && waypoint.pause > 0) {
                    // The rest of the step is dropped: the position holds at the waypoint.
                    context.pauseUntil = System.currentTimeMillis() + waypoint.pause.toLong() * 1000
                    saveCursor(segment, offset)
                    return points[segment].toCoordinate()
                }
            }
        }

        // At the end: the last waypoint, and the last point's exact coordinates.
        if (legs.isNotEmpty()) {
            context.simulation.getNextPart(legs.last())?.takeIf { it.isWaypoint }?.let { context.currentWaypoint = it }
        }
        // Saved at the last point, so later calls skip the loop and return that point again.
        saveCursor(points.size - 1, 0.0)
        return points.last().toCoordinate()
    }

    private fun readCursor(): Pair<Int, Double> {
        // Read as Number so any numeric type the restored map holds is accepted.
        val segment = (context.providerExtra[EXTRA_SEGMENT] as? Number)?.toInt()
        val offset = (context.providerExtra[EXTRA_OFFSET] as? Number)?.toDouble() ?: 0.0
        // An index outside the route falls back to the nearest point.
        if (segment != null && segment in points.indices) return segment to offset
        return nearestCursor()
    }

    /**
     * Without a saved cursor (a new or reset context), starts from the point of the current leg
     * nearest to the current coordinate.
     */
    private fun nearestCursor(): Pair<Int, Double> {
        val current = context.currentCoordinate
        // A current leg not among the filtered legs counts as the first one.
        val legIndex = legs.indexOf(context.currentLeg).coerceAtLeast(0)
        // The leg's first point is one past the previous leg's end, 0 for the first leg.
        val first = legEnds.getOrElse(legIndex - 1) { -1 } + 1
        val nearest = (first..legEnds[legIndex]).minByOrNull { index ->
            Distances.distanceMeters(current.latitude, current.longitude, points[index].latitude, points[index].longitude)
        } ?: 0
        return nearest to 0.0
    }

    private fun saveCursor(segment: Int, offset: Double) {
        // The map is replaced, keeping its other keys.
        context.providerExtra = context.providerExtra + mapOf<Any, Any>(EXTRA_SEGMENT to segment, EXTRA_OFFSET to offset)
    }

    /**
     * Linear in latitude, longitude, altitude and speed alike.
     */
    private fun interpolate(segment: Int, fraction: Double): Coordinate {
        val from = points[segment]
        val to = points[segment + 1]
        return Coordinate(
            from.latitude + (to.latitude - from.latitude) * fraction,
            from.longitude + (to.longitude - from.longitude) * fraction,
            from.altitude + (to.altitude - from.altitude) * fraction,
            (from.speed + (to.speed - from.speed) * fraction).toFloat()
        )
    }
}
