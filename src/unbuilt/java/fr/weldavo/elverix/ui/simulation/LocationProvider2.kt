/*
 * Each invoke looks up a SimulationEditor in the component's Koin scope, with the given qualifier
 * and parameters function. No result is kept between calls.
 */
package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import app.ui.SimulationEditor
import org.koin.android.ext.android.getKoinScope
import org.koin.core.qualifier.Qualifier

class LocationProvider2(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val parameters: (() -> Any?)?
) : () -> SimulationEditor {

  override operator fun invoke(): SimulationEditor = parameters.run {
    this@LocationProvider2.callbacks.getKoinScope().get(SimulationEditor::class, qualifier, this)
  }
}
