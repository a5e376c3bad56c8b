package app.itinerary

import com.google.android.gms.maps.model.LatLng
import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.SimulationRepository

internal class LocalItineraryProvider() : ItineraryProvider(), KoinComponent {
    private val repository: SimulationRepository by inject()

    /**
     * Returns the leg as stored in the simulation repository, looked up by its id; the endpoints
     * and the altitude flag play no part.
     */
    override fun fetchItinerary(leg: Part, startLocation: LatLng, endLocation: LatLng, withAltitude: Boolean): Single<Part> {
        return repository.loadPartAsync(leg.id)
    }
}
