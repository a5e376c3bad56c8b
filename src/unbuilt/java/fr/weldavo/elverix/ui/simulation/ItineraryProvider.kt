package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import app.analytics.AnalyticsTracker

class ItineraryProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: m9.a_2?,
        private val parameters: (() -> Any?)?
) : () -> AnalyticsTracker {

  /**
   * Each invoke repeats the AnalyticsTracker lookup, passing the possibly null parameters through
   * unchanged.
   */
  override operator fun invoke(): AnalyticsTracker = parameters.run {
    a9.a_2.a(this@ItineraryProvider.callbacks).b(AnalyticsTracker::class, qualifier, this)
  }

}
