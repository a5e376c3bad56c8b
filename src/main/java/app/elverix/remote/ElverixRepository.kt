/*
 * Wraps a Retrofit service for the REST API in RxJava Singles, turning coordinates and fields into
 * the string forms the service takes. The Retrofit instance and the service are built lazily on
 * first use, and calls are subscribed on the io scheduler. Each public method calls the service
 * and then flatMaps the response through a status check. A status equal to "ok", ignoring case,
 * yields the payload; any other status, null included, becomes an error carrying that status as
 * its message.
 */
package app.elverix.remote

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import fr.weldavo.elverix.core.rest.dto.AddressDTO
import fr.weldavo.elverix.core.rest.dto.AddressesDTO
import fr.weldavo.elverix.core.rest.dto.FeedbackReportDTO
import fr.weldavo.elverix.core.rest.dto.ItineraryDTO
import fr.weldavo.elverix.core.rest.exception.GItineraryException
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.report.SystemInfo
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Repository to abstract remote use of Elverix Rest API
 */
class ElverixRepository(okHttpClient: OkHttpClient,
                        gson: Gson,
                        rootUrl: String) {

    /**
     * Built only when service is first read, so constructing the repository does no network setup.
     */
    private val retrofit by lazy {
        buildRetrofit(rootUrl, okHttpClient, gson)
    }

    private val service by lazy {
        createService()
    }

    private fun buildRetrofit(rootUrl: String,
                              client: OkHttpClient,
                              gson: Gson
    ): Retrofit {
        return Retrofit.Builder()
            .baseUrl(rootUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    private fun ElverixRepository.createService() =
        retrofit.create(ElverixApi::class.java)

    /**
     * A null or non-"ok" status fails the Single, so subscribers see false never; success is
     * always true.
     */
    private fun toFeedbackResult(result: FeedbackReportDTO): Single<Boolean> {
        return if("ok".equals(result.status, ignoreCase = true)) {
            Single.just(true)
        } else {
            Single.error(Exception(result.status))
        }
    }

    /**
     * Unlike feedback and address failures, itinerary failures use GItineraryException so callers
     * can tell them apart by type.
     */
    private fun toItineraryResult(itineraryDTO: ItineraryDTO): Single<ItineraryDTO> {
        return if("ok".equals(itineraryDTO.status, ignoreCase = true)) {
            Single.just(itineraryDTO)
        } else {
            Single.error(GItineraryException(itineraryDTO.status))
        }
    }

    private fun formatCoordinate(latLng: LatLng): String {
        return "${latLng.latitude},${latLng.longitude}"
    }

    /**
     * Joins with "|" between entries only, so [(1.0,2.0),(3.0,4.0)] gives "1.0,2.0|3.0,4.0" and an
     * empty list gives "".
     */
    private fun formatCoordinates(listCoordinate: List<LatLng>): String {
        val result = StringBuilder()
        for (i in listCoordinate.indices) {
            result.append(formatCoordinate(listCoordinate[i]))
            if (i < listCoordinate.size - 1) {
                result.append("|")
            }
        }
        return result.toString()
    }

    private fun toAddressesResult(result: AddressesDTO) = if("ok".equals(result.status, ignoreCase = true)) {
        Single.just(result.addresses)
    } else {
        Single.error(Exception(result.status))
    }

    private fun parseItinerary(observable: Single<ItineraryDTO>): Single<ItineraryDTO> {
        return observable
            .flatMap { toItineraryResult(it) }
    }

    fun sendFeedback(reportId: String,
                     email: String?,
                     subject: String,
                     content: String,
                     systemInfo: SystemInfo?): Single<Boolean> {
        // Null email or systemInfo stay in the map as null values rather than being dropped here.
        val fields = mapOf(
            "reportId" to reportId,
            "email" to email,
            "subject" to subject,
            "content" to content,
            "systemInfo" to systemInfo
        )
        return service.sendFeedback(fields)
            .flatMap { toFeedbackResult(it) }
    }

    fun reverseGeocode(coordinate: Coordinate): Single<List<AddressDTO>> {
        return service.reverseGeocode("${coordinate.latitude},${coordinate.longitude}")
            .flatMap { toAddressesResult(it) }
    }

    fun searchAddress(search: String,
                      location: Coordinate?,
                      radius: Int
    ): Single<List<AddressDTO>> {
        // A null location is passed through as null rather than an empty string.
        return service.searchAddresses(
            search,
            location?.let { "${it.latitude},${it.longitude}" },
            radius
        ).flatMap { toAddressesResult(it) }
    }

    fun fetchItinerary(listCoordinate: List<LatLng>,
                       itineraryMode: ItineraryMode,
                       withAltitude: Boolean
    ): Single<ItineraryDTO> {
        // For points A,B,C the origin is A, the destination is C and the waypoints are B. A single
        // point becomes both origin and destination with no waypoints. An empty list makes
        // getOrNull(-1) return null, so both ends fall back to "".
        val count = listCoordinate.size
        val origin = listCoordinate.getOrNull(0)?.let {
            formatCoordinate(it)
        } ?: ""
        val destination = listCoordinate.getOrNull(count - 1)?.let {
            formatCoordinate(it)
        } ?: ""
        val waypoints = if (count > 2) {
            listCoordinate.subList(1, count - 1).let {
                formatCoordinates(it)
            }
        } else {
            ""
        }
        // withAltitude false sends null rather than "false".
        return service.itinerary(
            origin,
            destination,
            waypoints,
            itineraryMode.elverixResolverModeValue,
            if (withAltitude) "true" else null
        )
            .compose { parseItinerary(it) }
    }
}
