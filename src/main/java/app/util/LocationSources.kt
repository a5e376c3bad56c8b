/*
 * Adapts the fused location provider's last-known-location Task to an RxJava Maybe and converts
 * Points to Maps LatLng values. Because Maybe.create defers work, each subscription starts its own
 * lastLocation request. Success is forwarded with onSuccess; a failure is checked for fatal errors
 * and then forwarded with onError.
 */
package app.util

import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import fr.weldavo.elverix.domain.simulation.Point
import io.reactivex.exceptions.Exceptions

object LocationSources {
    private fun subscribeLastLocation(context: Context, emitter: MaybeEmitter<Location>) {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        val task = fusedLocationClient.lastLocation
            .addOnFailureListener { error -> reportLocationError(emitter, error) }
        task.addOnSuccessListener { location -> emitLocation(emitter, location) }
    }

    private fun reportLocationError(emitter: MaybeEmitter<Location>, error: Exception) {
        // Fatal errors such as virtual machine errors are rethrown instead of being delivered to
        // the subscriber.
        Exceptions.throwIfFatal(error)
        emitter.onError(error)
    }

    private fun emitLocation(emitter: MaybeEmitter<Location>, location: Location) {
        emitter.onSuccess(location)
    }

    fun toLatLng(location: Point): LatLng {
        return LatLng(location.latitude, location.longitude)
    }

    fun toLatLngList(locations: List<Point>): List<LatLng> {
        return locations.map(LocationSources::toLatLng)
    }

    fun getLastLocation(context: Context): Maybe<Location> {
        // Nothing is requested until the Maybe is subscribed to.
        return Maybe.create<Location> { emitter -> subscribeLastLocation(context, emitter) }
    }
}
