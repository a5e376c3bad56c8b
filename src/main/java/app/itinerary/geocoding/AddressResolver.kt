/*
 * Converts between coordinates and `Address` objects by combining the Android `Geocoder` with the
 * repository's REST search and reverse geocoding, and each source falls back to the other on
 * error. Geocoder lookups are wrapped in `Maybe` emitters that run blocking calls on the io
 * scheduler. `resolveItinerary` fetches a leg through the `ItineraryProvider` chosen for the mode,
 * then saves it in one database transaction. When altitude is requested, that save may also copy
 * altitude onto the neighbouring waypoints. Companion helpers receive the resolver explicitly to
 * reach its geocoder, database and tracker.
 */
package app.itinerary.geocoding

import android.location.Address
import android.location.Geocoder
import app.analytics.AnalyticsTracker
import app.itinerary.ItineraryProvider
import app.logging.Logger
import app.elverix.remote.ElverixRepository
import com.google.android.gms.maps.model.LatLng
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.core.rest.dto.AddressDTO
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.simulation.Part
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * Tool to transform simple coordinate into address data and reciprocally, using
 * the Android geocoder and the REST API.
 */
class AddressResolver(private val geocoder: Geocoder, private val repository: ElverixRepository, private val trackingManager: AnalyticsTracker, private val database: ElverixDatabase) {

    companion object {
        private fun asIterable(addresses: MutableList<Address>): Iterable<Address> = addresses

        private fun addressFromDto(addressDTO: AddressDTO) = addressDTO.toAddress()

        private fun updateLeg(
            it: Part,
            resolver: AddressResolver,
            withAltitude: Boolean
        ): Single<UpdatedPartsOnItineraryResolve> {
            // `fromCallable` defers the blocking transaction until subscription, and
            // `subscribeOn(io)` keeps it off the caller's thread.
            return Single.fromCallable { runLegUpdate(resolver, it, withAltitude) }
                .subscribeOn(Schedulers.io())
        }

        /**
         * Running inside `runInTransaction` means the part update, the point replacement and the
         * waypoint altitude writes all commit or fail together.
         */
        private fun runLegUpdate(resolver: AddressResolver, part: Part, withAltitude: Boolean): UpdatedPartsOnItineraryResolve = resolver.database.runInTransaction(Callable {
            applyLegUpdate(resolver, part, withAltitude)
        })

        private fun applyLegUpdate(
            resolver: AddressResolver,
            part: Part,
            withAltitude: Boolean
        ): UpdatedPartsOnItineraryResolve {
            val partDao = resolver.database.partDao()
            partDao.update(part)

            // The leg's points are replaced wholesale, so deleting by leg id first drops any
            // points left by a previous itinerary before the new list is inserted.
            resolver.database.pointDao().deleteByLegId(part.id)
            resolver.database.pointDao().insertAll(part.points)

            // Altitude is propagated only when requested and when some point has a non-zero
            // altitude. For example, points with altitudes [0.0, 0.0] take the else branch, and
            // both neighbours come back null.
            return if (withAltitude && part.points.isNotEmpty() && part.points.any { it.altitude != 0.0 }) {
                // The nearest waypoint before this leg's sort position in the same simulation
                // receives the first point's altitude. The nearest waypoint after it receives the
                // last point's altitude.
                val startPart = resolver.database.partDao().findPreviousOfType(part.simulationId, part.sort, Part.TYPE_WAYPOINT)
                if (startPart != null) {
                    startPart.altitude = part.points.first().altitude
                    resolver.database.partDao().update(startPart)
                }
                val endPart = resolver.database.partDao().findNextOfType(part.simulationId, part.sort, Part.TYPE_WAYPOINT)
                if (endPart != null) {
                    endPart.altitude = part.points.last().altitude
                    resolver.database.partDao().update(endPart)
                }
                // Either neighbour stays null if no waypoint exists on that side, so callers
                // refresh only the parts actually written.
                UpdatedPartsOnItineraryResolve(
                    leg = part,
                    previousPart = startPart,
                    nextPart = endPart,
                )
            } else {
                UpdatedPartsOnItineraryResolve(
                    leg = part,
                    previousPart = null,
                    nextPart = null,
                )
            }
        }

        private fun emitAddressesByName(
            maxResults: Int,
            search: String,
            resolver: AddressResolver,
            emitter: MaybeEmitter<MutableList<Address>>
        ) {
            Logger.debug("Retrieving %d addresses from Geocoder with name %s", maxResults, search)
            try {
                // A null list is treated as "no result" through `onComplete`, which
                // `flattenAsObservable` turns into an empty stream rather than an error.
                val addresses = resolver.geocoder.getFromLocationName(search, maxResults)
                if (addresses != null) {
                    emitter.onSuccess(addresses)
                } else {
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                // Every geocoder exception is reported to analytics, whether or not the subscriber
                // is still listening.
                resolver.trackingManager.logGeocoderError(e.toString())
                // In RxJava, calling `onError` on a disposed emitter would send the error to the
                // global error handler, so a late failure is only logged and the emitter
                // completes.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                } else {
                    Logger.error("Couldn't retrieve address from name %s, but observable was already disposed", e, search)
                    emitter.onComplete()
                }
            }
        }

        private fun listToObservable(it: List<AddressDTO>) = Observable.fromIterable(it)

        private fun emitAddressesAt(lat: Double, lng: Double, resolver: AddressResolver, emitter: MaybeEmitter<MutableList<Address>>) {
            Logger.debug("Retrieving addresses from Geocoder with location %f, %f", lat, lng)
            try {
                // Reverse lookups always request at most 5 addresses.
                val addresses = resolver.geocoder.getFromLocation(lat, lng, 5)
                if (addresses != null) {
                    emitter.onSuccess(addresses)
                } else {
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                resolver.trackingManager.logGeocoderError(e.toString())
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                } else {
                    Logger.error("Couldn't retrieve address from location %f, %f, but observable was already disposed", e, lat, lng)
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * Returns addresses near the given location, using the geocoder.
     */
    fun addressesAt(lat: Double, lng: Double): Observable<Address> {
        return if (Geocoder.isPresent()) {
            // `Maybe.create` defers the blocking geocoder call until subscription. The resulting
            // list is flattened so that each address is emitted separately.
            Maybe.create<MutableList<Address>> { emitAddressesAt(lat, lng, this, it) }
                .flattenAsObservable { addresses -> asIterable(addresses) }
                .subscribeOn(Schedulers.io())
        } else {
            // Without a geocoder backend, the method records "not_present" and returns an empty
            // stream at once, without raising an error.
            Logger.warn("No geocoder available")
            trackingManager.logGeocoderError("not_present")
            Observable.empty()
        }
    }

    /**
     * Returns addresses with the given name, using the geocoder.
     */
    fun addressesByName(search: String, maxResults: Int): Observable<Address> {
        return if (Geocoder.isPresent()) {
            Maybe.create<MutableList<Address>> { emitAddressesByName(maxResults, search, this, it) }
                .flattenAsObservable { addresses -> asIterable(addresses) }
                .subscribeOn(Schedulers.io())
        } else {
            Logger.warn("No geocoder available")
            trackingManager.logGeocoderError("not_present")
            Observable.empty()
        }
    }

    /**
     * Run update on the local database with given information and return an observable to
     * get updated items.
     */
    fun resolveItinerary(
        leg: Part,
        startLocation: LatLng,
        endLocation: LatLng,
        itineraryMode: ItineraryMode,
        withAltitude: Boolean
    ): Single<UpdatedPartsOnItineraryResolve> {
        // This local `resolver` is the itinerary provider chosen for the mode, not this
        // `AddressResolver`.
        val resolver = ItineraryProvider.create(itineraryMode)
        // The leg fetched by the provider is saved before subscribers see it. The `Single` fails
        // if either the fetch or the transaction fails.
        return resolver.fetchItinerary(leg, startLocation, endLocation, withAltitude)
            .flatMap { updatedLeg -> updateLeg(updatedLeg, this, withAltitude) }
    }

    /**
     * Call the REST API to retrieve addresses by name, falling back to the geocoder on error.
     */
    fun addressesFromApi(
        search: String,
        bias: Coordinate?,
        maxResult: Int
    ): Observable<Address> {
        Logger.debug("Retrieving %d addresses from API with name %s and bias %s", maxResult, search, bias?.toString() ?: "")
        // Any API error switches to a geocoder search with the same name and count. An empty API
        // list is not an error, so it yields an empty stream with no fallback.
        return repository.searchAddress(search, bias, maxResult)
            .flatMapObservable { listToObservable(it) }
            .map { addressFromDto(it) }
            .onErrorResumeNext(addressesByName(search, maxResult))
    }

    /**
     * Returns addresses near the given location
     */
    fun addressAt(
        lat: Double,
        lng: Double,
        geocoderFirst: Boolean = false
    ): Observable<Address> {
        Logger.debug("Retrieving address from location %f, %f", lat, lng)
        // In geocoder-first mode, `switchIfEmpty` turns an empty geocoder result into an error, so
        // the API reverse geocode is tried both when the geocoder fails and when it finds nothing.
        return if (geocoderFirst) {
            addressesAt(lat, lng)
                .switchIfEmpty(Observable.error<Address>(RuntimeException("No result found")))
                .onErrorResumeNext(
                    repository.reverseGeocode(Coordinate(lat, lng, 0.0, 0.0f))
                        .flatMapObservable { listToObservable(it) }
                        .map { addressFromDto(it) }
                )
        } else {
            // In API-first mode, only an API error falls back to the geocoder. An empty API
            // response passes through as an empty stream.
            repository.reverseGeocode(Coordinate(lat, lng, 0.0, 0.0f))
                .flatMapObservable { listToObservable(it) }
                .map { addressFromDto(it) }
                .onErrorResumeNext(addressesAt(lat, lng))
        }
    }

    /**
     * Holds the saved leg plus the neighbouring waypoint parts whose altitude was rewritten. Both
     * neighbours are null unless altitude was propagated and a waypoint was found on that side.
     */
    data class UpdatedPartsOnItineraryResolve(
        val leg: Part,
        val previousPart: Part?,
        val nextPart: Part?
    )
}
