/*
 * Builds one Retrofit client on first use and sends every request through the generated
 * ElverixRestService, with responses converted by the given Gson. Coordinates go out as
 * "latitude,longitude" strings, and itinerary points are split into start, end and "|"-joined
 * waypoints. Each public method makes one request and flatMaps the reply. A status equal to "ok"
 * in any letter case emits the payload, and any other status fails the Single with that status as
 * its message: itineraries fail with GItineraryException, the other calls with a plain Exception.
 */
package fr.weldavo.elverix.core.rest

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import fr.weldavo.elverix.core.rest.dto.ItineraryDTO
import fr.weldavo.elverix.core.rest.exception.GItineraryException
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.report.SystemInfo
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Wraps the Elverix REST service and turns any response whose status is not "ok" (any case) into
 * an error on the returned Single.
 */
class RestManager(okHttpClient: OkHttpClient, gson: Gson, rootUrl: String) {

    /**
     * Created lazily, so the Retrofit setup runs only when a request is first made. The call
     * adapter subscribes each returned Single on Schedulers.io().
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(rootUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }
    private val elverixRestService: ElverixRestService by lazy {
        retrofit.create(ElverixRestService::class.java)
    }

    private fun formatLatLng(latLng: LatLng) = "${latLng.latitude},${latLng.longitude}"

    // Joins the formatted points with "|" as separator
    private fun joinLatLngs(array: List<LatLng>) = buildString {
        val max = array.size
        array.forEachIndexed { index, p ->
            append(formatLatLng(p))
            // Leaves out the separator after the last point, so [p1, p2, p3] gives "p1|p2|p3", a
            // single point gives no "|" and an empty list gives "".
            if (index < max - 1) {
                append("|")
            }
        }
    }

    fun retrieveAddressesByCoordinates(coordinate: Coordinate): Single<List<Address>> {
        // A coordinate of 48.85, 2.35 is sent as "48.85,2.35". Statuses such as "OK" or "Ok" also
        // count as success.
        return elverixRestService.getAddressesByCoordinates("${coordinate.latitude},${coordinate.longitude}")
            .flatMap { result ->
                if ("ok".equals(result.status, ignoreCase = true)) {
                    Single.just(result.addresses)
                } else {
                    Single.error(Exception(result.status))
                }
            }
    }

    fun retrieveAddressesBySearch(search: String, coordinate: Coordinate?, limit: Int): Single<List<Address>> {
        // A null coordinate is passed on as null rather than being formatted.
        return elverixRestService.searchAddresses(search, coordinate?.let { "${it.latitude},${it.longitude}" }, limit)
            .flatMap { result ->
                if ("ok".equals(result.status, ignoreCase = true)) {
                    Single.just(result.addresses)
                } else {
                    Single.error(Exception(result.status))
                }
            }
    }

    fun retrieveItinerary(locations: List<LatLng>, itineraryMode: ItineraryMode, avoidTollHighways: Boolean): Single<ItineraryDTO> {
        // With points A, B, C, D: from is A, to is D and the waypoints are "B|C". With two points
        // the waypoints are "". With one point from and to are the same point, and with none both
        // are "".
        val size = locations.size
        val from = locations.getOrNull(0)?.let(::formatLatLng) ?: ""
        val to = locations.getOrNull(size - 1)?.let(::formatLatLng) ?: ""
        val waypointsString = if (size > 2) joinLatLngs(locations.subList(1, size - 1)) else ""
        // avoidTollHighways is sent as "true" or as null, never as "false".
        return elverixRestService.getItinerary(
            from = from,
            to = to,
            waypoints = waypointsString,
            mode = itineraryMode.elverixResolverModeValue,
            avoidTollHighways = if (avoidTollHighways) "true" else null
        )
            .compose { observable: Single<ItineraryDTO> ->
                observable.flatMap { itinerary ->
                    if ("ok".equals(itinerary.status, ignoreCase = true)) {
                        Single.just(itinerary)
                    } else {
                        // Itinerary failures carry the status in a GItineraryException, so callers
                        // can tell them apart by type from the plain Exception used by the other
                        // calls.
                        Single.error(GItineraryException(itinerary.status))
                    }
                }
            }
    }

    fun sendFeedbackReport(reportId: String, email: String?, subject: String, content: String, systemInfo: SystemInfo?): Single<Boolean> {
        // The fields go out as one map, and email and systemInfo may be null. Success maps to
        // true, so the Single emits true or an error, never false.
        return elverixRestService.sendFeedbackReport(
            mapOf(
                "reportId" to reportId,
                "email" to email,
                "subject" to subject,
                "content" to content,
                "systemInfo" to systemInfo
            )
        ).flatMap { result ->
            if ("ok".equals(result.status, ignoreCase = true)) {
                Single.just(true)
            } else {
                Single.error(Exception(result.status))
            }
        }
    }
}
