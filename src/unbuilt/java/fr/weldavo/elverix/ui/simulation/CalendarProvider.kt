/*
 * Each invoke looks up an AddressResolver in the Koin scope of the given component, passing the
 * qualifier and parameters through. No result is kept between calls.
 */
package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import app.itinerary.geocoding.AddressResolver
import org.koin.android.ext.android.getKoinScope
import org.koin.core.qualifier.Qualifier

class CalendarProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> Any?)?
) : () -> AddressResolver {

    /**
     * Inside run, this is the parameters function that Koin receives.
     */
    override operator fun invoke(): AddressResolver = parameters.run {
        this@CalendarProvider.callbacks.getKoinScope().get(AddressResolver::class, qualifier, this)
    }

}
