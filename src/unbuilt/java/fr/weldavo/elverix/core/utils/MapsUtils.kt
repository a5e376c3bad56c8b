/*
 * Builds camera updates that frame a simulation on a Google Map, with an RxJava fallback to the
 * user's last known location, and applies updates while logging IllegalStateException instead of
 * throwing it.
 */
package fr.weldavo.elverix.core.utils

import android.content.Context
import android.util.TypedValue
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import fr.weldavo.elverix.domain.Bound
import fr.weldavo.elverix.domain.simulation.Simulation
import io.reactivex.Maybe
import logging.Logger

object MapsUtils {
    fun safeAnimateCamera(
        map: GoogleMap,
        cameraUpdate: CameraUpdate,
    ) {
        // A bounds-based update can throw IllegalStateException when the map has not been laid out
        // yet; it is logged and the camera stays where it is.
        try {
            map.animateCamera(cameraUpdate)
        } catch (e: IllegalStateException) {
            Logger.error("Something went wrong while updating camera state", e)
        }
    }

    fun createSimulationCameraUpdate(context: Context, simulation: Simulation): CameraUpdate? {
        // The case is chosen by waypoint count: none gives null, one centres on it at zoom 15, two
        // or more fit a box folded from allPoints, non-waypoints included, using the min and max
        // corners.
        return when (simulation.parts.count { it.isWaypoint }) {
            0 -> null
            1 -> simulation.parts
                .first { it.isWaypoint }
                .let { location ->
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            location.latitude,
                            location.longitude,
                        ),
                        15f,
                    )
                }
            else -> simulation.allPoints
                .fold(Bound(), Bound::expand)
                .let { bound ->
                    LatLngBounds.Builder()
                        .include(LatLng(bound.minLatitude, bound.minLongitude))
                        .include(LatLng(bound.maxLatitude, bound.maxLongitude))
                        .build()
                }
                .let {
                    // Padding is 40dp converted to pixels, e.g. 80 px on a density-2.0 screen, so
                    // edge points are not drawn on the border.
                    CameraUpdateFactory.newLatLngBounds(
                        it,
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            40f,
                            context.resources.displayMetrics,
                        )
                            .toInt(),
                    )
                }
        }
    }

    // Falls back to the user's last known location when the simulation has no waypoint
    fun getCameraUpdateForSimulationOrUser(context: Context, simulation: Simulation): Maybe<CameraUpdate> {
        // A null from the callable becomes an empty Maybe, which triggers the user-location branch
        // at zoom 12; onErrorComplete turns a location failure into plain completion.
        return Maybe.fromCallable<CameraUpdate> { createSimulationCameraUpdate(context, simulation) }
                .switchIfEmpty(
                    LatLngUtils.userLocation(context)
                            .map { userLocation ->
                                CameraUpdateFactory.newLatLngZoom(LatLng(userLocation.latitude, userLocation.longitude), 12f)
                            }
                            .onErrorComplete()
                )
    }
}
