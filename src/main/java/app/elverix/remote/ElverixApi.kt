/*
 * Declares the Retrofit calls the app makes to the itinerary service: routing, reverse geocoding,
 * address search and feedback. Each call returns an RxJava Single, which emits one decoded DTO or
 * an error once it is subscribed.
 */
package app.elverix.remote

import fr.weldavo.elverix.core.rest.dto.AddressesDTO
import fr.weldavo.elverix.core.rest.dto.FeedbackReportDTO
import fr.weldavo.elverix.core.rest.dto.ItineraryDTO
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The itinerary resolver's REST API. Coordinates are "latitude,longitude", waypoints are joined
 * with "|".
 */
interface ElverixApi {

    /**
     * Retrofit leaves a null altitude out of the query, while waypoints, mode, origin and
     * destination are always sent.
     */
    @GET("itinerary")
    fun itinerary(
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("waypoints") waypoints: String,
        @Query("mode") mode: String,
        @Query("altitude") altitude: String?
    ): Single<ItineraryDTO>

    @GET("geocode/reverse")
    fun reverseGeocode(@Query("latlng") latLng: String): Single<AddressesDTO>

    /**
     * A null location is dropped from the query, but radius is always sent.
     */
    @GET("geocode/search")
    fun searchAddresses(
        @Query("query") search: String,
        @Query("location") location: String?,
        @Query("radius") radius: Int
    ): Single<AddressesDTO>

    @POST("feedback")
    fun sendFeedback(@Body fields: Map<String, @JvmSuppressWildcards Any?>): Single<FeedbackReportDTO>
}
