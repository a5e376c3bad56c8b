/*
 * Sets the contract for turning a leg and its endpoints into a routed Part, and gives a factory
 * that picks the implementation from the itinerary mode.
 */
package app.itinerary

import com.google.android.gms.maps.model.LatLng
import io.reactivex.Single
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.simulation.Part

abstract class ItineraryProvider() {
    abstract fun fetchItinerary(leg: Part, startLocation: LatLng, endLocation: LatLng, withAltitude: Boolean): Single<Part>

    companion object {
        fun create(itineraryMode: ItineraryMode): ItineraryProvider {
            return when (itineraryMode) {
                ItineraryMode.LINEAR -> LinearItineraryProvider()
                // Only these three modes use the remote routing service; any other mode that is
                // not LINEAR reloads the stored leg.
                ItineraryMode.DRIVING, ItineraryMode.BICYCLING, ItineraryMode.WALKING -> GoogleItineraryProvider(itineraryMode)
                else -> LocalItineraryProvider()
            }
        }
    }
}
