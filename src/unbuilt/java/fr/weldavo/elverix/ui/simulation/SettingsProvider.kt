/*
 * Each invoke looks up Preferences in the component's Koin scope, with the given qualifier and
 * parameters function. No result is kept between calls.
 */
package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import app.preferences.Preferences
import org.koin.android.ext.android.getKoinScope
import org.koin.core.qualifier.Qualifier

class SettingsProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> Any?)?
) : () -> Preferences {

  override operator fun invoke(): Preferences = parameters.run {
    this@SettingsProvider.callbacks.getKoinScope().get(Preferences::class, qualifier, this)
  }
}
