package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import app.preferences.Preferences

class SettingsProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: m9.a_2?,
        private val parameters: (() -> Any?)?
) : () -> Preferences {

  /**
   * Every invoke looks up Preferences again, passing the possibly null parameters through as
   * given.
   */
  override operator fun invoke(): Preferences = parameters.run {
    a9.a_2.a(this@SettingsProvider.callbacks).b(Preferences::class, qualifier, this)
  }
}
