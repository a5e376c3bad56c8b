package fr.weldavo.elverix.ui.simulation

import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.SimulationConfig

/**
 * Told by the editor of each change made to the simulation, in the order the parts are sorted.
 */
interface SimulationListener {

    fun onWaypointAdded(waypoint: Part, leg: Part?)

    fun onLegAdded(leg: Part)

    fun onLegChanged(leg: Part)

    fun onWaypointMoved(waypoint: Part, previousLeg: Part?, nextLeg: Part?)

    fun onPartUpdated(part: Part)

    /**
     * [mergedLeg] now joins the waypoints around the removed one, [removedLeg] is gone and
     * [affectedParts] moved down by two sorts.
     */
    fun onWaypointRemoved(waypoint: Part, mergedLeg: Part?, removedLeg: Part?, affectedParts: List<Part>)

    fun onConfigUpdated(simulationConfig: SimulationConfig)

    fun onItineraryResolved(leg: Part)

    fun onAddressResolved(waypoint: Part)
}
