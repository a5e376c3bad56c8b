package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import app.ui.SimulationEditor

class LocationProvider2(
  private val callbacks: ComponentCallbacks,
  private val qualifier: m9.a_2?,
  private val parameters: (() -> Any?)?
) : () -> SimulationEditor {

  /**
   * Looks up a SimulationEditor on every call, with parameters forwarded unchanged.
   */
  override operator fun invoke(): SimulationEditor = parameters.run {
    a9.a_2.a(this@LocationProvider2.callbacks).b(SimulationEditor::class, qualifier, this)
  }
}
