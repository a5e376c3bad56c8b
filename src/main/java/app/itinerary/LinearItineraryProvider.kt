/*
 * Builds a straight-line itinerary between the two endpoints with no remote call. The work is
 * deferred through fromCallable and runs on the IO scheduler, so the leg is only built once
 * something subscribes.
 */
package app.itinerary

import app.logging.Logger
import app.util.Distances.distanceBetweenPoints
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Point

class LinearItineraryProvider() : ItineraryProvider() {

    private fun linearLeg(
        part: Part,
        startLocation: LatLng,
        endLocation: LatLng
    ): Part {
        // Both points take id 0 and the leg's id, with order 0 for the start and 1 for the end.
        val start = Point(0L, part.id, 0, startLocation.latitude, startLocation.longitude)
        val end = Point(0L, part.id, 1, endLocation.latitude, endLocation.longitude)
        return part.copy(
            distance = distanceBetweenPoints(start, end).toLong(),
            itineraryMode = ItineraryMode.LINEAR,
            points = mutableListOf(start, end),
        )
    }

    override fun fetchItinerary(leg: Part, startLocation: LatLng, endLocation: LatLng, withAltitude: Boolean): Single<Part> {
        Logger.trace("Retrieving linear itinerary from %s to %s for leg %d", startLocation, endLocation, leg.id)
        return Single.fromCallable { linearLeg(leg, startLocation, endLocation) }.subscribeOn(Schedulers.io())
    }
}
