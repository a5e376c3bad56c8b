package mapmarker

import app.model.MockedLocation
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.ui.simulation.SimulationListener

/**
 * Draws a simulation on a map: one marker per waypoint and one polyline per leg, in the order of
 * the parts, so an overlay's position is its part's position.
 */
interface OverlayProvider : SimulationListener {

    fun hasSelection(): Boolean

    fun clear()

    fun count(): Int

    fun selectMarker(marker: Marker?)

    fun selectPolyline(polyline: Polyline?)

    /**
     * Positions follow the parts' order. The result is nullable, so callers must handle null for a
     * marker or polyline with no position.
     */
    fun getMarkerPosition(marker: Marker): Int?

    fun getPolylinePosition(polyline: Polyline): Int?

    fun getWaypointId(marker: Marker): Long?

    fun getWaypointMarker(waypointId: Long): Marker?

    fun getLegPolyline(legId: Long): Polyline?

    fun setSimulation(simulation: Simulation)

    fun showMockedLocation(mockedLocation: MockedLocation)

    fun disableEditing()

    fun enableEditing()
}
