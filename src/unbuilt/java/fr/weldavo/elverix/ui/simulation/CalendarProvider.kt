package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import app.itinerary.geocoding.AddressResolver

class CalendarProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: m9.a_2?,
        private val parameters: (() -> Any?)?
) : () -> AddressResolver {

    /**
     * Each call repeats the lookup for an AddressResolver, passing the possibly null parameters
     * unchanged.
     */
    override operator fun invoke(): AddressResolver = parameters.run {
        a9.a_2.a(this@CalendarProvider.callbacks).b(AddressResolver::class, qualifier, this)
    }

}
