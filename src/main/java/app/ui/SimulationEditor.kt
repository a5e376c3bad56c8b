/*
 * Keeps an in-memory copy of the simulation being edited and applies each listener callback to its
 * parts list. Setting `simulation` copies its config's speed, accuracy and altitude behaviors into
 * this editor, and createLeg stamps those values onto each new leg. Insert callbacks add a part at
 * its `sort` position, while update callbacks replace the entry with the same id. When there is no
 * simulation, no parts list or no matching id, the callbacks do nothing.
 */
package app.ui

import app.preferences.Preferences
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationConfig
import fr.weldavo.elverix.ui.simulation.SimulationListener
import behavior.AccuracyBehavior
import behavior.AltitudeBehavior
import behavior.SpeedBehavior

class SimulationEditor(preferences: Preferences) : SimulationListener {

    var simulation: Simulation? = null
        set(value) {
            // A null simulation or a null config leaves the three behavior fields as they were, so
            // clearSimulation does not reset them to the defaults.
            field = value
            value?.config?.apply {
                this@SimulationEditor.speedBehavior = speedBehavior
                this@SimulationEditor.accuracyBehavior = accuracyBehavior
                this@SimulationEditor.altitudeBehavior = altitudeBehavior
            }
        }

    /**
     * Read from preferences once, at construction. Setting a simulation does not change it.
     */
    var itineraryMode: ItineraryMode = preferences.getDefaultItineraryMode()
    var speedBehavior: SpeedBehavior = SimulationConfig.defaultSpeedBehavior
    var accuracyBehavior: AccuracyBehavior = SimulationConfig.defaultAccuracyBehavior
    var altitudeBehavior: AltitudeBehavior = SimulationConfig.defaultAltitudeBehavior

    fun clearSimulation() {
        simulation = null
    }

    fun createLeg(simulationId: Long, index: Int): Part {
        return Part.createLeg(simulationId, index, itineraryMode).apply {
            speedBehavior = this@SimulationEditor.speedBehavior
            accuracyBehavior = this@SimulationEditor.accuracyBehavior
            altitudeBehavior = this@SimulationEditor.altitudeBehavior
        }
    }

    override fun onConfigUpdated(simulationConfig: SimulationConfig) {
        simulation?.config = simulationConfig
    }

    override fun onLegAdded(part: Part) {
        // Uses `sort` directly as the list index, so it must lie between 0 and the list size.
        // Later entries shift up, but their `sort` fields are not changed here.
        simulation?.parts?.add(part.sort, part)
    }

    override fun onWaypointAdded(waypoint: Part, leg: Part?) {
        // The leg is added first, so the waypoint's insert position is counted in a list that
        // already contains the leg. For example, leg sort 3 and waypoint sort 4 end up at indices
        // 3 and 4.
        leg?.let { simulation?.parts?.add(it.sort, it) }
        simulation?.parts?.add(waypoint.sort, waypoint)
    }

    override fun onWaypointMoved(waypoint: Part, previousLeg: Part?, nextLeg: Part?) {
        indexOfPartId(waypoint.id)?.also { simulation?.parts?.set(it, waypoint) }
        previousLeg?.also { indexOfPartId(it.id)?.also { simulation?.parts?.set(it, previousLeg) } }
        nextLeg?.also { indexOfPartId(it.id)?.also { simulation?.parts?.set(it, nextLeg) } }
    }

    override fun onPartUpdated(waypoint: Part) {
        indexOfPartId(waypoint.id)?.also { simulation?.parts?.set(it, waypoint) }
    }

    override fun onLegChanged(leg: Part) {
        indexOfPartId(leg.id)?.also { simulation?.parts?.set(it, leg) }
    }

    override fun onWaypointRemoved(
        waypoint: Part,
        mergedLeg: Part?,
        removedLeg: Part?,
        affectedParts: List<Part>
    ) {
        // The waypoint is removed first, so the index lookups that follow are made against the
        // shortened list.
        removePartById(waypoint.id)
        mergedLeg?.also { indexOfPartId(it.id)?.also { simulation?.parts?.set(it, mergedLeg) } }
        removedLeg?.also { removePartById(it.id) }
        affectedParts.forEach { part ->
            indexOfPartId(part.id)?.also { simulation?.parts?.set(it, part) }
        }
    }

    override fun onAddressResolved(waypoint: Part) {
        indexOfPartId(waypoint.id)?.also { simulation?.parts?.set(it, waypoint) }
    }

    override fun onItineraryResolved(leg: Part) {
        indexOfPartId(leg.id)?.also { simulation?.parts?.set(it, leg) }
    }

    /**
     * Linear scan that returns the index of the first part with this id. The `return` inside
     * forEachIndexed leaves the whole function, and the result is null when nothing matches or the
     * simulation or parts list is null.
     */
    private fun indexOfPartId(id: Long): Int? = simulation?.let { simulation ->
        simulation.parts?.forEachIndexed { index, part ->
            if (part.id == id) {
                return index
            }
        }
        return null
    }

    private fun removePartById(id: Long) {
        simulation?.parts?.also { parts ->
            indexOfPartId(id)?.also { index ->
                if (index in 0 until parts.size) {
                    parts.removeAt(index)
                }
            }
        }
    }
}
