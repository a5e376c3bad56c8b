package app.itinerary

import com.google.android.gms.maps.model.LatLng
import f7.a0_2
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.SimulationService

internal class LocalItineraryProvider() : ItineraryProvider(), d9.a_2 {
    private val repository: SimulationService by lazy(t9.a_2.a.b()) {
        a().h().e().b(SimulationService::class, null, null)
    }

    /**
     * The locations and altitude flag are not used. The part is reloaded by its id, giving back
     * what was stored.
     */
    override fun fetchItinerary(leg: Part, startLocation: LatLng, endLocation: LatLng, withAltitude: Boolean): a0_2<Part> {
        return repository.loadPartAsync(leg.id)
    }
}
