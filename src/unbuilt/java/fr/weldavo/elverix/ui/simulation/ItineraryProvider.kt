/*
 * Each invoke looks up an AnalyticsTracker in the component's Koin scope, with the given qualifier
 * and parameters function. No result is kept between calls.
 */
package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import app.analytics.AnalyticsTracker
import org.koin.android.ext.android.getKoinScope
import org.koin.core.qualifier.Qualifier

class ItineraryProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> Any?)?
) : () -> AnalyticsTracker {

  override operator fun invoke(): AnalyticsTracker = parameters.run {
    this@ItineraryProvider.callbacks.getKoinScope().get(AnalyticsTracker::class, qualifier, this)
  }

}
