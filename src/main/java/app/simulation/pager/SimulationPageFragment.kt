/*
 * Base class for the pages of the simulation editor pager. It takes the simulation from the shared
 * SimulationEditor and finds the part whose id was passed in the arguments. It then hands that
 * part to onWaypointPart or onLegPart for subclasses to render. Dependencies are injected through
 * Koin.
 */
package app.simulation.pager

import android.os.Bundle
import android.view.View
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import org.koin.android.ext.android.inject
import app.preferences.Preferences
import app.ui.BaseFragment
import app.ui.SimulationEditor

abstract class SimulationPageFragment : BaseFragment() {

  companion object {
    /**
     * Picks the subclass from part.isLeg; either way only the id travels in the arguments, and the
     * part is looked up again in onViewCreated.
     */
    fun createForPart(part: Part): SimulationPageFragment {
      return if (part.isLeg) WaypointFragment.newInstance(part.id)
      else LegFragment.newInstance(part.id)
    }
  }

  /**
   * Set only in onViewCreated; it is null before that, or when the id matches no part.
   */
  protected var part: Part? = null
    private set
  protected var simulation: Simulation? = null
    private set

  protected val simulationRepository: SimulationRepository by
      inject<SimulationRepository>()
  protected val preferences: Preferences by inject<Preferences>()
  protected val editor: SimulationEditor by inject<SimulationEditor>()
  /**
   * Read once on first use, so a later change to the preference is not seen by this instance.
   */
  protected val unitSystem: UnitSystem by lazy { preferences.getUnitSystem() }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    simulation = editor.simulation
    // Without arguments, partId is null and no part matches, so no hook is called.
    val partId = arguments?.getLong("DetailsFragment.ARG_PART_ID")
    part = simulation?.parts?.find { it.id == partId }
    part?.let {
      // isWaypoint is tested first, and a part with neither flag gets no callback.
      if (it.isWaypoint) {
        onWaypointPart(it)
      } else if (it.isLeg) onLegPart(it)
    }
  }

  protected open fun onWaypointPart(part: Part) {
    // No-op
  }

  protected open fun onLegPart(part: Part) {
    // No-op
  }
}
