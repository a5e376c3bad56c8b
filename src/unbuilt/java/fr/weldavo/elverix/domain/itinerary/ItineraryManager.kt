/*
 * Resolves routes for simulation parts and looks up addresses, either from coordinates or from
 * search text. retrieveItinerary asks a mode-specific provider for the route. It then stores the
 * updated part and its points in one database transaction and, when altitudes are present, copies
 * the route's end altitudes onto the neighbouring parts. Address lookups combine the REST service
 * with the platform Geocoder, with one source used as a fallback for the other. Geocoder calls run
 * on the io scheduler, and their failures are reported to the tracking manager.
 */
package fr.weldavo.elverix.domain.itinerary

import android.location.Address
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.core.rest.RestManager
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.itinerary.providers.ItineraryProvider
import fr.weldavo.elverix.domain.simulation.Part
import logging.Logger
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import tracking.TrackingManager

class ItineraryManager(
    private val geocoder: Geocoder,
    private val restManager: RestManager,
    private val trackingManager: TrackingManager,
    private val elverixDatabase: ElverixDatabase,
) {

    /**
     * Result of an itinerary resolve: the stored leg, plus each neighbouring part whose altitude
     * was changed, or null where no neighbour was found or altitudes were not applied.
     */
    data class UpdatedPartsOnItineraryResolve(
        val leg: Part,
        val previousPart: Part?,
        val nextPart: Part?,
    )

    fun retrieveItinerary(
        leg: Part,
        startLocation: LatLng,
        endLocation: LatLng,
        itineraryMode: ItineraryMode,
        withAltitude: Boolean,
    ): Single<UpdatedPartsOnItineraryResolve> = ItineraryProvider
        .forMode(itineraryMode)
        .retrieveItinerary(leg, startLocation, endLocation, withAltitude)
        .flatMap { updatedLeg ->
            Single.fromCallable {
                // The part update, point deletion and point insertion share one transaction, so an
                // exception rolls back all of them instead of leaving old and new points half
                // replaced.
                elverixDatabase.runInTransaction {
                    elverixDatabase.partDao().update(updatedLeg)
                    // Old points are deleted first so the leg never keeps points from an earlier
                    // itinerary next to the new ones.
                    elverixDatabase.pointDao().deleteByPartId(updatedLeg.id)
                    elverixDatabase.pointDao().insertAll(updatedLeg.points)

                    var updatedPreviousPart: Part? = null
                    var updatedNextPart: Part? = null

                    // Neighbour altitudes change only when altitude was requested and at least one
                    // point has a non-zero altitude. A route whose points all read 0.0 leaves the
                    // neighbours untouched and returns null for both.
                    if (withAltitude && updatedLeg.points.size > 0 && updatedLeg.points.any { it.altitude != 0.0 }) {
                        // The part before this leg, looked up from the leg's simulation and sort
                        // value, takes the altitude of the leg's first point and is saved.
                        updatedPreviousPart = elverixDatabase.partDao().findPrevious(
                            updatedLeg.simulationId,
                            updatedLeg.sort,
                            0,
                        )
                        updatedPreviousPart?.let {
                            it.altitude = updatedLeg.points.first().altitude
                            elverixDatabase.partDao().update(it)
                        }
                        // The following part takes the last point's altitude. last() cannot throw
                        // here because the size check above ensures the list is not empty.
                        updatedNextPart = elverixDatabase.partDao().findNext(
                            updatedLeg.simulationId,
                            updatedLeg.sort,
                            0,
                        )
                        updatedNextPart?.let {
                            it.altitude = updatedLeg.points.last().altitude
                            elverixDatabase.partDao().update(it)
                        }
                    }

                    UpdatedPartsOnItineraryResolve(
                        leg = updatedLeg,
                        previousPart = updatedPreviousPart,
                        nextPart = updatedNextPart,
                    )
                }
            }.subscribeOn(Schedulers.io())
        }

    /**
     * Both streams are built on every call, but the Geocoder stream only runs when subscribed.
     * With forceGeocoder, an empty Geocoder result is turned into an error so that the service is
     * still tried. Otherwise, only a service error falls back to the Geocoder. When no Geocoder is
     * present, the warning and tracking happen during this call even if the service answers.
     */
    fun retrieveAddresses(lat: Double, long: Double, forceGeocoder: Boolean = false): Observable<Address> {
        Logger.debug("Retrieving address from location %f, %f", lat, long)

        val addressesFromGeocoder = retrieveAddressesWithGeocoder(lat, long)
        val addressesFromService = restManager
            .reverseGeocode(Coordinate(lat, long, 0.0, 0.0f))
            .flatMapObservable { Observable.fromIterable(it) }
            .map { place -> place.toAddress() }

        return if (forceGeocoder) {
            // first from geocoder
            addressesFromGeocoder
                .switchIfEmpty(Observable.error(RuntimeException("No result found")))
                .onErrorResumeNext(addressesFromService)
        } else {
            // first from service
            addressesFromService
                .onErrorResumeNext(addressesFromGeocoder)
        }
    }

    fun retrieveAddresses(search: String, bias: Coordinate?, max: Int): Observable<Address> {
        Logger.debug("Retrieving %d addresses from API with name %s and bias %s", max, search, bias?.toString() ?: "")

        val addressesFromService = restManager.searchAddresses(search, bias, max)
            .flatMapObservable { Observable.fromIterable(it) }
            .map { place -> place.toAddress() }

        val addressesFromGeocoder = retrieveAddressesWithGeocoder(search, max)

        // Only an error from the service switches to the Geocoder; an empty service result ends
        // the stream with no addresses.
        return addressesFromService.onErrorResumeNext(addressesFromGeocoder)
    }

    /**
     * Wraps the blocking Geocoder call in a Maybe on the io scheduler. A returned list is
     * flattened into single addresses, and a null result completes empty.
     */
    fun retrieveAddressesWithGeocoder(lat: Double, long: Double): Observable<Address> = if (Geocoder.isPresent()) {
        Maybe
            .create<MutableList<Address>> { emitter ->
                fetchAddressesFromLocation(lat, long, emitter)
            }
            .flattenAsObservable { addresses: MutableList<Address> -> addresses }
            .subscribeOn(Schedulers.io())
    } else {
        Logger.warn("No geocoder available")
        trackingManager.trackGeocoderError("not_present")
        Observable.empty()
    }

    /**
     * Same shape as the coordinate lookup, but searches by name and asks for at most max results.
     */
    fun retrieveAddressesWithGeocoder(search: String, max: Int): Observable<Address> = if (Geocoder.isPresent()) {
        Maybe
            .create<MutableList<Address>> { emitter ->
                fetchAddressesFromName(max, search, emitter)
            }
            .flattenAsObservable { addresses: MutableList<Address> -> addresses }
            .subscribeOn(Schedulers.io())
    } else {
        Logger.warn("No geocoder available")
        trackingManager.trackGeocoderError("not_present")
        Observable.empty()
    }

    @Suppress("DEPRECATION")
    private fun fetchAddressesFromLocation(
        lat: Double,
        long: Double,
        emitter: MaybeEmitter<MutableList<Address>>,
    ) {
        Logger.debug("Retrieving addresses from Geocoder with location %f, %f", lat, long)
        try {
            // Asks for at most 5 addresses through the deprecated synchronous overload, which
            // blocks the io thread.
            val addresses: MutableList<Address>? = geocoder.getFromLocation(lat, long, 5)
            if (addresses != null) {
                emitter.onSuccess(addresses)
            } else {
                emitter.onComplete()
            }
        } catch (e: Exception) {
            trackingManager.trackGeocoderError(e.toString())
            // Once the subscriber has disposed, onError has nowhere to deliver and RxJava would
            // route it to its global error handler. In that case the error is only logged, and the
            // emitter completes.
            if (!emitter.isDisposed) {
                emitter.onError(e)
            } else {
                Logger.error("Couldn't retrieve address from location %f, %f, but observable was already disposed", e, lat, long)
                emitter.onComplete()
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun fetchAddressesFromName(
        max: Int,
        search: String,
        emitter: MaybeEmitter<MutableList<Address>>,
    ) {
        Logger.debug("Retrieving %d addresses from Geocoder with name %s", max, search)
        try {
            val addresses: MutableList<Address>? = geocoder.getFromLocationName(search, max)
            if (addresses != null) {
                emitter.onSuccess(addresses)
            } else {
                emitter.onComplete()
            }
        } catch (e: Exception) {
            trackingManager.trackGeocoderError(e.toString())
            // Same disposal handling as the coordinate lookup.
            if (!emitter.isDisposed) {
                emitter.onError(e)
            } else {
                Logger.error("Couldn't retrieve address from name %s, but observable was already disposed", e, search)
                emitter.onComplete()
            }
        }
    }
}
