/*
 * Keeps an ordered list of the simulation's parts and serves one page fragment per part to a view
 * pager. Simulation events arrive through the listener callbacks, which insert, replace or remove
 * parts by id or by sort position and then call notifyDataSetChanged. Because getItemPosition
 * returns POSITION_NONE, every such call makes the pager rebuild its pages from the current list.
 * Set the listeners before pages are built, because getItem passes them only to fragments it
 * creates.
 */
package app.simulation.pager

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import app.simulation.pager.LegFragment.LegListener
import app.simulation.pager.WaypointFragment.WaypointCallback
import app.simulation.pager.WaypointFragment.WaypointListener

import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationConfig
import fr.weldavo.elverix.ui.simulation.SimulationListener

import java.util.LinkedList

class SimulationPagerAdapter(fm: FragmentManager, private val simulation: Simulation) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT),
    SimulationListener {
    /**
     * A separate list filled from simulation.parts, so later inserts and removals here do not
     * change the simulation's own list.
     */
    private val parts: LinkedList<Part> = LinkedList()
    private var legListener: LegListener? = null
    private var waypointListener: WaypointListener? = null
    private var waypointCallback: WaypointCallback? = null

    init {
        parts.addAll(simulation.parts)
    }

    private fun removePart(id: Long) {
        val index = findPartIndex(id)
        // findPartIndex only returns valid indices, so an unknown id just leaves the list
        // unchanged.
        if (index != null && index >= 0 && index < count) {
            parts.removeAt(index)
        }
    }

    /**
     * Linear scan that returns the first index whose part has this id, or null if none does; with
     * duplicate ids the earlier one wins.
     */
    fun findPartIndex(id: Long): Int? {
        for (i in parts.indices) {
            if (parts[i].id == id) {
                return i
            }
        }
        return null
    }

    override fun getCount() = parts.size

    override fun getItem(position: Int): SimulationPageFragment {
        // createForPart picks the fragment type. Only LegFragment and WaypointFragment get
        // listeners; any other type gets none.
        val fragment = SimulationPageFragment.createForPart(parts[position])
        if (fragment is LegFragment) {
            fragment.setListener(legListener)
        } else if (fragment is WaypointFragment) {
            fragment.setModeListener(waypointListener)
            fragment.setSplitListener(waypointCallback)
        }

        return fragment
    }

    // Always recreate pages so that changed parts are shown
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    fun getPart(index: Int) = parts[index]

    fun setWaypointListener(waypointListener: WaypointListener?) {
        this.waypointListener = waypointListener
    }

    fun setWaypointCallback(waypointCallback: WaypointCallback?) {
        this.waypointCallback = waypointCallback
    }

    fun setLegListener(legListener: LegListener?) {
        this.legListener = legListener
    }

    @Synchronized
    override fun onWaypointAdded(waypoint: Part, leg: Part?) {
        // The sort value is used as a list index, so it must be within 0..size or add throws. With
        // 3 parts, leg.sort 3 appends the leg and waypoint.sort 4 then appends the waypoint after
        // it.
        if (leg != null) {
            parts.add(leg.sort, leg)
        }
        parts.add(waypoint.sort, waypoint)
        notifyDataSetChanged()
    }

    override fun onConfigUpdated(simulationConfig: SimulationConfig) {
        // No part changes, but all pages are still rebuilt.
        notifyDataSetChanged()
    }

    @Synchronized
    override fun onItineraryResolved(leg: Part) {
        // An unknown id changes nothing and sends no notification.
        findPartIndex(leg.id)?.let {
            parts[it] = leg
            notifyDataSetChanged()
        }
    }

    @Synchronized
    override fun onWaypointRemoved(
        waypoint: Part,
        mergedLeg: Part?,
        removedLeg: Part?,
        affectedParts: List<Part>
    ) {
        // Each step looks up indices again, because a removal shifts the positions of the parts
        // after it.
        removePart(waypoint.id)
        mergedLeg?.let {
            // The merged leg is written over its existing slot; if its id is not in the list
            // nothing happens.
            findPartIndex(mergedLeg.id)?.let { index ->
                parts[index] = mergedLeg
            }
        }
        removedLeg?.let {
            removePart(removedLeg.id)
        }
        affectedParts.forEach {
            findPartIndex(it.id)?.let { index ->
                parts[index] = it
            }
        }

        notifyDataSetChanged()
    }

    override fun onLegAdded(leg: Part) {
        // Unlike onWaypointAdded, this is not synchronized with the other list changes.
        parts.add(leg.sort, leg)
        notifyDataSetChanged()
    }

    @Synchronized
    override fun onLegChanged(leg: Part) {
        findPartIndex(leg.id)?.let {
            parts[it] = leg
            notifyDataSetChanged()
        }
    }

    override fun onAddressResolved(waypoint: Part) {
        findPartIndex(waypoint.id)?.let {
            parts[it] = waypoint
            notifyDataSetChanged()
        }
    }

    /**
     * Unlike onAddressResolved, this notifies even when the id is not found.
     */
    override fun onPartUpdated(waypoint: Part) {
        findPartIndex(waypoint.id)?.let {
            parts[it] = waypoint
        }
        notifyDataSetChanged()
    }

    @Synchronized
    override fun onWaypointMoved(
        waypoint: Part,
        departingLeg: Part?,
        arrivingLeg: Part?
    ) {
        // The waypoint and its two neighbouring legs are replaced in place, so no positions move.
        // Any null or unknown part is skipped, and one notification follows.
        findPartIndex(waypoint.id)?.let {
            parts[it] = waypoint
        }
        departingLeg?.let { leg ->
            findPartIndex(leg.id)?.let {
                parts[it] = leg
            }
        }
        arrivingLeg?.let { leg ->
            findPartIndex(leg.id)?.let {
                parts[it] = leg
            }
        }
        notifyDataSetChanged()
    }
}
