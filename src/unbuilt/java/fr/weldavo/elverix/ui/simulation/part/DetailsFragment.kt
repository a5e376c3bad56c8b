/*
 * Shows the details of one part of the simulation being edited. When the view is created it takes
 * the simulation from the injected editor, finds the part whose id came in the arguments, and
 * passes it to one of two hooks that subclasses override. The factory picks the subclass from the
 * part's kind.
 */
package fr.weldavo.elverix.ui.simulation.part

import android.os.Bundle
import android.view.View

import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.settings.SettingsManager
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationManager
import fr.weldavo.elverix.ui.BaseFragment
import fr.weldavo.elverix.ui.SimulationEditor

import org.koin.android.ext.android.inject

abstract class DetailsFragment : BaseFragment() {
    protected val simulationManager by inject<SimulationManager>()
    protected val settingsManager by inject<SettingsManager>()
    protected val simulationViewModel by inject<SimulationEditor>()
    /**
     * Read once on first use, so this instance does not see later settings changes.
     */
    protected val unitSystem: UnitSystem by lazy { settingsManager.getUnitSystem() }
    protected var part: Part? = null
        private set
    protected var simulation: Simulation? = null
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        simulation = simulationViewModel.simulation
        // Null only when there are no arguments; then no part matches and neither hook runs.
        val partId = arguments?.getLong("DetailsFragment.ARG_PART_ID")
        part = simulation?.parts?.firstOrNull { it.id == partId }
        part?.apply {
            // Waypoint is checked first; a part that is neither kind triggers nothing.
            when {
                isWaypoint -> onWaypointSelected(this)
                isLeg -> onLegSelected(this)
            }
        }
    }

    protected open fun onWaypointSelected(part: Part) = Unit

    protected open fun onLegSelected(part: Part) = Unit

    companion object {
        fun newInstance(part: Part): DetailsFragment {
            // Any part that is not a leg gets the waypoint fragment.
            return if (part.isLeg)
                DetailsLegFragment.newInstance(part.id)
            else
                DetailsWaypointFragment.newInstance(part.id)
        }
    }
}
