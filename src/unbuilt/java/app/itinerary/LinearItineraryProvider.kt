package app.itinerary

import app.logging.Logger
import app.util.distanceBetweenPoints
import com.google.android.gms.maps.model.LatLng
import f7.a0_2
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Point

class LinearItineraryProvider() : ItineraryProvider(), d9.a_2 {

    private fun linearLeg(
        part: Part,
        startLocation: LatLng,
        endLocation: LatLng
    ): Part {
        val start = Point(0L, part.id, 0, startLocation.latitude, startLocation.longitude)
        val end = Point(0L, part.id, 0, endLocation.latitude, endLocation.longitude)
        // The copy keeps every other field of the part. Only distance, mode and the two endpoint
        // points are replaced.
        return part.copy(
            distance = distanceBetweenPoints(start, end).toLong(),
            mode = ItineraryMode.LINEAR,
            points = listOf(start, end),
        )
    }

    override fun fetchItinerary(leg: Part, startLocation: LatLng, endLocation: LatLng, withAltitude: Boolean): a0_2<Part> {
        Logger.instance.trace("Retrieving linear itinerary from %s to %s for leg %d", startLocation, endLocation, leg.id)
        return a0_2.q { linearLeg(leg, startLocation, endLocation) }.z(p7.a_2.b())
    }
}
