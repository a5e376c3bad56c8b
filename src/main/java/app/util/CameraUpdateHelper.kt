package app.util

import android.content.Context
import android.util.TypedValue
import app.logging.Logger
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import fr.weldavo.elverix.domain.Bound
import fr.weldavo.elverix.domain.simulation.Simulation
import io.reactivex.Maybe

object CameraUpdateHelper {

    /**
     * Throws IllegalStateException, for example for a bounds update before the map has a size; it
     * is logged, not rethrown.
     */
    fun animateCamera(map: GoogleMap, cameraUpdate: CameraUpdate) {
        try {
            map.animateCamera(cameraUpdate)
        } catch (e: IllegalStateException) {
            Logger.fatal("Something went wrong while updating camera state", e)
        }
    }

    fun observeCameraUpdate(context: Context, simulation: Simulation): Maybe<CameraUpdate> {
        // Ends empty when buildCameraUpdate returns null, that is when the simulation has no
        // waypoint.
        val simulationCameraLoader = Maybe.fromCallable<CameraUpdate> {
            buildCameraUpdate(context, simulation)
        }
        // Fallback centred on the last known location at a wider zoom than a single waypoint;
        // lookup errors complete empty instead of failing.
        val userCameraLoader = LocationSources.getLastLocation(context)
            .map { userLocation ->
                newLatLngZoom(
                    /* latLng = */ LatLng(userLocation.latitude, userLocation.longitude),
                    /* zoom = */ 12f,
                )
            }
            .onErrorComplete()
        return simulationCameraLoader.switchIfEmpty(userCameraLoader)
    }

    /**
     * Build the [CameraUpdate] according to the provided [Simulation].
     *
     * - If the simulation has no waypoint, the returned [CameraUpdate] is null.
     * - If it contains only one waypoint, the returned [CameraUpdate] is built with this waypoint
     *   and a predetermined zoom.
     * - If it contains several waypoints, the returned [CameraUpdate] is built with
     *   [LatLngBounds] computed from all the points.
     */
    fun buildCameraUpdate(
        context: Context,
        simulation: Simulation,
    ): CameraUpdate? {
        // Only waypoints are counted, but the bounds case below spans allPoints so the whole route
        // fits.
        return when (simulation.parts.count { it.isWaypoint }) {
            0 -> null
            1 -> {
                val waypoint = simulation.parts.first { it.isWaypoint }
                newLatLngZoom(
                    /* latLng = */ LatLng(waypoint.latitude, waypoint.longitude),
                    /* zoom = */ 15f,
                )
            }

            else -> {
                // 40 dp in pixels for this screen, e.g. 80 px at density 2.0.
                val mapPadding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    40f,
                    context.resources.displayMetrics,
                ).toInt()
                val bound = simulation.allPoints.fold(Bound()) { simulationBounds, point ->
                    simulationBounds.expand(point)
                }
                // The min and max corners are enough for the builder to cover the whole box.
                val latLngBounds = LatLngBounds.Builder()
                    .include(LatLng(bound.minLatitude, bound.minLongitude))
                    .include(LatLng(bound.maxLatitude, bound.maxLongitude))
                    .build()
                newLatLngBounds(latLngBounds, mapPadding)
            }
        }
    }
}
