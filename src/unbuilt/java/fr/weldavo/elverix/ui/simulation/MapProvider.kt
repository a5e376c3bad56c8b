/*
 * Each invoke looks up an AdManager in the component's Koin scope, with the given qualifier and
 * parameters function. No result is kept between calls.
 */
package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import ads.AdManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.qualifier.Qualifier

class MapProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> Any?)?
) : () -> AdManager {

  override operator fun invoke(): AdManager = parameters.run {
    this@MapProvider.callbacks.getKoinScope().get(AdManager::class, qualifier, this)
  }

}
