/*
 * Normalizes a simulation's parts in place so legs and waypoints alternate and the route starts
 * and ends on a waypoint. After sorting by sort, a single pass removes legs with no points,
 * injects a waypoint before any leg not preceded by a waypoint, and injects a straight leg between
 * two adjacent waypoints. It then appends a closing waypoint if needed, renumbers sort by list
 * position and recomputes the total distance from the legs.
 */
package app.importer

import app.logging.Logger
import app.util.Distances
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Point
import fr.weldavo.elverix.domain.simulation.Simulation

abstract class SimulationPostProcessor {

    /**
     * An empty part list returns at once, leaving totalDistance unchanged.
     */
    fun postProcess(simulation: Simulation) {
        if (simulation.parts.size == 0) {
            return
        }

        if (simulation.parts.size > 1) {
            simulation.parts.sortWith { p1, p2 -> Integer.compare(p1.sort, p2.sort) }
        }

        Logger.info("Post treatment on simulation %d for parts %s", simulation.id, simulation.parts)

        // Last part kept by the pass; removed empty legs never become prev, so waypoints on either
        // side of one are treated as adjacent.
        var prev: Part? = null
        var i = 0

        while (i < simulation.parts.size) {
            val curr = simulation.parts[i]

            if (curr.isLeg) {
                if (curr.points.isEmpty()) {
                    Logger.trace("Remove leg at index $i")
                    // The post-decrement lets the loop's i++ land back on this index, which now
                    // holds the next part.
                    simulation.parts.removeAt(i--)
                } else {
                    if (prev == null || prev.isLeg) {
                        Logger.trace("Inject waypoint at index $i")
                        // Arguments are evaluated left to right, so i++ moves past the inserted
                        // waypoint and i - 1 gives it the insertion index; e.g. a first leg at 0
                        // gets a waypoint with sort 0, moves to 1, and the loop resumes at 2.
                        simulation.parts.add(
                            i++,
                            Part.createWaypoint(
                                simulation.id,
                                i - 1,
                                curr.points.first().latitude,
                                curr.points.first().longitude
                            )
                        )
                    }

                    prev = curr
                }

            } else {
                // Two waypoints in a row get a LINEAR leg whose points 0 and 1 are prev and curr,
                // with its distance taken from that two-point path.
                if (curr.isWaypoint && prev != null && prev.isWaypoint) {
                    Logger.trace("Inject leg at index $i")
                    val part = Part.createLeg(simulation.id, i, legItineraryMode = ItineraryMode.LINEAR)
                    val points = arrayOf(
                        Point(0, part.id, 0, prev.latitude, prev.longitude),
                        Point(0, part.id, 1, curr.latitude, curr.longitude)
                    )
                    part.points.addAll(points)
                    part.distance = Distances.listPathLength(part.points).toLong()
                    // Inserted before curr, which moves to i + 1; the i++ keeps the loop index on
                    // curr.
                    simulation.parts.add(i++, part)
                }

                // Any non-leg part becomes prev, whether it is a waypoint or not.
                prev = curr
            }

            i++
        }

        // If the last part is a leg, add a waypoint at the end.
        val last = simulation.parts.lastOrNull()

        // Every remaining leg has points, since empty ones were dropped and injected ones have
        // two, so points.last() finds an element.
        if (last != null && last.isLeg) {
            simulation.parts.add(
                Part.createWaypoint(
                    simulation.id,
                    simulation.parts.size,
                    last.points.last().latitude,
                    last.points.last().longitude
                )
            )
        }

        // Redo the sort.
        simulation.parts.forEachIndexed { index, curr -> curr.sort = index }

        if (simulation.parts.size > 1) {
            simulation.parts.sortWith { p1, p2 -> Integer.compare(p1.sort, p2.sort) }
        }

        // Only legs count, including the injected ones.
        simulation.totalDistance = simulation
            .parts
            .asSequence()
            .filter { it.isLeg }
            .map { it.distance }
            .sum()
    }
}
