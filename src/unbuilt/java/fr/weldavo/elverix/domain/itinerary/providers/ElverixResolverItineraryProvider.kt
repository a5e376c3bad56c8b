/*
 * Resolves one simulation Part between two locations by asking the RestManager for an itinerary in
 * the provider's fixed mode. It decodes the first leg's encoded polylines and returns a copy of
 * the Part with the new distance, mode, altitude behavior and points. RestManager is injected
 * lazily through Koin on first use.
 */
package fr.weldavo.elverix.domain.itinerary.providers

import com.google.android.gms.maps.model.LatLng
import fr.weldavo.elverix.core.rest.RestManager
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.itinerary.PolylineDecoder
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Point
import altitude.AltitudeBehavior
import logging.Logger
import io.reactivex.rxjava3.core.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ElverixResolverItineraryProvider(val itineraryMode: ItineraryMode) : ItineraryProvider(), KoinComponent {

    private val restManager: RestManager by inject()

    override fun resolveSegment(leg: Part, startLocation: LatLng, endLocation: LatLng, needsAltitude: Boolean): Single<Part?> {
        Logger.d(
            "Retrieving itinerary with Google from %s to %s for leg %d with altitude %b",
            startLocation, endLocation, leg.id, needsAltitude
        )

        // Only the first leg of the response is used. If legs is empty, first() throws inside map,
        // and the returned Single fails with that error.
        return restManager.getItinerary(
            listOf(startLocation, endLocation),
            itineraryMode,
            needsAltitude
        ).map { itineraryDTO ->
            val legDTO = itineraryDTO.legs.first()
            val legPoints: MutableList<Coordinate> = mutableListOf()

            // The encoded chunks are decoded in order and appended, so the leg's path is their
            // concatenation. The hasAltitude flag tells the decoder whether the points carry
            // altitude.
            for (encodedPoint in legDTO.encodedPoints) {
                legPoints.addAll(PolylineDecoder.decode(encodedPoint, itineraryDTO.hasAltitude))
            }

            // Points are renumbered from 0 in decoded order and tied to leg.id. For example, three
            // decoded coordinates become indexes 0, 1 and 2.
            return@map leg.copy(
                distance = legDTO.distance,
                itineraryMode = itineraryMode,
                altitudeBehavior = if (itineraryDTO.hasAltitude) {
                    // When the response supplies altitude the behavior becomes Supplied; otherwise
                    // the leg keeps its existing behavior.
                    AltitudeBehavior.Supplied
                } else {
                    leg.altitudeBehavior
                },
                points = legPoints.mapIndexed { index, coordinate ->
                    Point(
                        0L,
                        leg.id,
                        index,
                        coordinate.latitude,
                        coordinate.longitude,
                        coordinate.altitude
                    )
                }.toMutableList()
            )
        }
    }
}
