/*
 * Converts domain Point values to Maps LatLng values and wraps the fused location provider's last
 * known location in an RxJava Maybe.
 */
package fr.weldavo.elverix.core.utils

import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import fr.weldavo.elverix.domain.simulation.Point
import io.reactivex.Maybe
import io.reactivex.exceptions.Exceptions

object LatLngUtils {
    fun toLatLng(location: Point): LatLng {
        return LatLng(location.latitude, location.longitude)
    }

    fun toLatLngList(locations: List<Point>): List<LatLng> {
        return locations.map(::toLatLng)
    }

    fun userLocation(context: Context): Maybe<Location> {
        // Succeeds with the location, completes empty when the provider reports null because there
        // is no cached fix, and errors on failure after throwIfFatal rethrows fatal throwables.
        return Maybe.create { emitter ->
            LocationServices.getFusedLocationProviderClient(context)
                .lastLocation
                .addOnFailureListener { e ->
                    Exceptions.throwIfFatal(e)
                    emitter.onError(e)
                }
                .addOnSuccessListener { location -> location?.let(emitter::onSuccess) ?: emitter.onComplete() }
        }
    }
}
