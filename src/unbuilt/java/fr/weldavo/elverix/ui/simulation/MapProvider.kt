package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import ads.AdManager

class MapProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: m9.a_2?,
        private val parameters: (() -> Any?)?
) : () -> AdManager {

  /**
   * Looks up an AdManager on every call, with qualifier and parameters passed unchanged.
   */
  override operator fun invoke(): AdManager = parameters.run {
    a9.a_2.a(this@MapProvider.callbacks).b(AdManager::class, qualifier, this)
  }

}
