/*
 * Fetches a routed itinerary for one leg from the remote repository in this provider's travel mode
 * and returns it as a copy of the leg. fetchItinerary sends the start and end as a two-point list
 * and maps the response through toPart. toPart reads only the first leg of the response and
 * decodes each of its encoded polyline segments. It numbers the decoded points in one continuous
 * sequence.
 */
package app.itinerary

import behavior.AltitudeBehavior
import app.itinerary.geocoding.PolylineDecoder
import app.elverix.remote.ElverixRepository
import app.logging.Logger
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import fr.weldavo.elverix.core.rest.dto.ItineraryDTO
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Point

internal class GoogleItineraryProvider(private val mode: ItineraryMode): ItineraryProvider(), KoinComponent {
    // Resolved lazily from the root scope of the dependency container
    private val service: ElverixRepository by inject()

    override fun fetchItinerary(leg: Part, startLocation: LatLng, endLocation: LatLng, withAltitude: Boolean): Single<Part> {
        Logger.trace("Retrieving itinerary with Google from %s to %s for leg %d with altitude %b", startLocation, endLocation, leg.id, withAltitude)
        return service.fetchItinerary(
            listOf(startLocation, endLocation),
            mode,
            withAltitude
        ).map { toPart(leg, this, it) }
    }

    private fun toPart(part: Part, provider: GoogleItineraryProvider, itineraryDTO: ItineraryDTO): Part {
        // first() throws NoSuchElementException when the response has no legs, so the Single then
        // ends in an error.
        val leg = itineraryDTO.legs.first()
        return part.copy(
            distance = leg.distance,
            itineraryMode = provider.mode,
            altitudeBehavior = if (itineraryDTO.hasAltitude) {
                // Altitude behavior becomes recorded only when the response carries altitude;
                // otherwise the leg keeps the behavior it already had.
                AltitudeBehavior.AltitudeBehaviorRecorded
            } else {
                part.altitudeBehavior
            },
            points = leg.encodedPoints
                .flatMap { PolylineDecoder.decode(it, itineraryDTO.hasAltitude) }
                .mapIndexed { i, coordinate ->
                    Point(
                        0L,
                        part.id,
                        i,
                        coordinate.latitude,
                        coordinate.longitude,
                        coordinate.altitude,
                    )
                }.toMutableList()
        )
    }
}
