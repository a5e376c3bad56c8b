package app.util

import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import f7.l_2
import f7.n_2
import fr.weldavo.elverix.domain.simulation.Point
import io.reactivex.exceptions.Exceptions

object LocationSources {
    /**
     * Emits the last known fused location once, or passes on the failure.
     */
    private fun subscribeLastLocation(context: Context, emitter: n_2<Location>) {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // Registered before the success listener so a failed task reaches the emitter.
        val task = fusedLocationClient.lastLocation
            .addOnFailureListener { error -> reportLocationError(emitter, error) }
        val callback: (Location) -> Unit = { location -> emitLocation(emitter, location) }
        task.addOnSuccessListener { arg -> invokeLocationCallback(callback, arg) }
    }

    private fun reportLocationError(emitter: n_2<Location>, error: Exception) {
        // Fatal errors are rethrown here instead of being passed to the emitter.
        Exceptions.throwIfFatal(error)
        emitter.onError(error)
    }

    private fun emitLocation(emitter: n_2<Location>, location: Location) {
        emitter.onSuccess(location)
    }

    private fun invokeLocationCallback(callback: (Location) -> Unit, arg: Location) {
        callback(arg)
    }

    fun toLatLng(location: Point): LatLng {
        return LatLng(location.latitude, location.longitude)
    }

    fun toLatLngList(locations: List<Point>): List<LatLng> {
        return locations.map(LocationSources::toLatLng)
    }

    /**
     * Deferred: the location lookup starts only when the result is subscribed to, once for each
     * subscriber.
     */
    fun getLastLocation2(context: Context): l_2<Location> {
        return l_2.d<Location> { emitter -> subscribeLastLocation(context, emitter) }
    }
}
