/*
 * Runs ElverixRepository against a local ResolverServer: each test starts the server, points the
 * repository at it and blocks on the returned Singles. The tests check that itinerary legs start
 * and end at the requested points, with a distance matching their decoded polyline. They also
 * check that reverse geocoding and address search return the expected places, and how failures
 * reach the caller.
 */
package app.elverix.remote

import app.itinerary.geocoding.PolylineDecoder
import app.util.Distances
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.core.rest.exception.GItineraryException
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.ItineraryMode
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import resolverserver.ResolverServer
import retrofit2.HttpException

class ElverixRepositoryTest : AppTest() {

    private val server = ResolverServer()
    private lateinit var repository: ElverixRepository

    @Before
    fun startServer() {
        // Port 0 lets the server pick a free port, which then goes into the repository's base URL.
        val port = server.start(0)
        repository = ElverixRepository(get(OkHttpClient::class.java), get(Gson::class.java), "http://127.0.0.1:$port/")
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun itineraryLegsJoinThePointsWithThePolylineLength() {
        val louvre = LatLng(48.8605542, 2.3370064)
        val notreDame = LatLng(48.8529551, 2.3493020)
        val bastille = LatLng(48.8532100, 2.3691300)

        val itinerary = repository.fetchItinerary(listOf(louvre, notreDame, bastille), ItineraryMode.DRIVING, true).blockingGet()

        assertEquals(true, itinerary.hasAltitude)
        assertEquals(2, itinerary.legs.size)
        // Three points give two legs, each paired here with the two ends it should join.
        itinerary.legs.zip(listOf(louvre to notreDame, notreDame to bastille)).forEach { (leg, ends) ->
            val points = leg.encodedPoints.flatMap { PolylineDecoder.decode(it, true) }
            assertEquals(ends.first.latitude, points.first().latitude, 1e-5)
            assertEquals(ends.first.longitude, points.first().longitude, 1e-5)
            assertEquals(ends.second.latitude, points.last().latitude, 1e-5)
            assertEquals(ends.second.longitude, points.last().longitude, 1e-5)
            // Sums the distances between consecutive decoded points; the leg's stated distance
            // must lie within 0.5% of that sum, e.g. within 10 m for a 2000 m leg.
            val length = points.zipWithNext { a, b -> Distances.distanceMeters(a.latitude, a.longitude, b.latitude, b.longitude).toDouble() }.sum()
            assertEquals(length, leg.distance.toDouble(), length * 0.005)
        }
    }

    @Test
    fun addressesComeFromTheNearestMatchingPlaces() {
        val addresses = repository.reverseGeocode(Coordinate(48.8606, 2.3371, 0.0, 0f)).blockingGet()
        assertEquals("Musée du Louvre", addresses.first().name)
        assertEquals("75001", addresses.first().toAddress().postalCode)

        val found = repository.searchAddress("gare", Coordinate(45.76, 4.85, 0.0, 0f), 5).blockingGet()
        assertEquals(listOf("Gare de Lyon-Part-Dieu", "Gare de Lyon"), found.map { it.name })
    }

    @Test
    fun statusNotOkAndBadRequestFailTheSingle() {
        val paris = LatLng(48.8566, 2.3522)

        // A route the server cannot find arrives as a GItineraryException with ZERO_RESULTS, while
        // a FREE request and one with no points are both rejected with HTTP 400.
        repository.fetchItinerary(listOf(paris, LatLng(40.4168, -3.7038)), ItineraryMode.DRIVING, false).test()
            .assertError { it is GItineraryException && it.status == GItineraryException.GItineraryStatus.ZERO_RESULTS }
        repository.fetchItinerary(listOf(paris, paris), ItineraryMode.FREE, false).test()
            .assertError { it is HttpException && it.code() == 400 }
        repository.fetchItinerary(emptyList(), ItineraryMode.DRIVING, false).test()
            .assertError { it is HttpException && it.code() == 400 }
    }
}
