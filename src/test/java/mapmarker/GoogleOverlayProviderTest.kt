/*
 * Checks the Google Maps overlay against a real map from a SupportMapFragment under Robolectric.
 * It draws a simulation of two waypoints and a leg, adds a waypoint with its leg, resolves that
 * leg, removes a waypoint, applies a looping config twice, and clears. The helpers build parts of
 * simulation 1 with fixed ids, so markers and polylines are looked up by part id. The asserted
 * positions follow each part's sort index.
 */
package mapmarker

import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Point
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class GoogleOverlayProviderTest : AppTest() {

    /**
     * `commitNow` attaches the fragment during `onCreate`, so `getMapAsync` can be called as soon
     * as setup returns.
     */
    class MapActivity : FragmentActivity() {
        val fragment = SupportMapFragment()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        }
    }

    private fun waypoint(id: Long, sort: Int, latitude: Double) =
        Part.createWaypoint(1, sort, latitude, 2.35).also { it.id = id }

    private fun leg(id: Long, sort: Int, from: Double, to: Double) =
        Part.createLegWithPoints(1, sort, ItineraryMode.LINEAR, mutableListOf(
            Point(0, id, 0, from, 2.35), Point(0, id, 1, to, 2.35),
        )).also { it.id = id }

    @Test
    fun aSimulationIsDrawnEditedAndCleared() {
        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        var map: GoogleMap? = null
        activity.fragment.getMapAsync { map = it }
        // Lets the map callback run before `map!!` is read.
        idle()
        val overlay: OverlayProvider = GoogleOverlayProvider(activity, map!!)

        val simulation = Simulation()
        simulation.parts = mutableListOf(waypoint(10, 0, 48.85), leg(11, 1, 48.85, 48.86), waypoint(12, 2, 48.86))
        overlay.setSimulation(simulation)

        // Two waypoint markers plus one leg polyline.
        assertEquals(3, overlay.count())
        val second = overlay.getWaypointMarker(12)!!
        assertEquals(2, overlay.getMarkerPosition(second))
        assertEquals(12L, overlay.getWaypointId(second))
        assertEquals(1, overlay.getPolylinePosition(overlay.getLegPolyline(11)!!))

        // Waypoint 14 at sort 4 and its leg 13 at sort 3 bring the count to five.
        overlay.onWaypointAdded(waypoint(14, 4, 48.87), leg(13, 3, 48.86, 48.87))
        assertEquals(5, overlay.count())
        val legColor = ResourcesCompat.getColor(activity.resources, R.color.leg, null)
        val updatingColor = ResourcesCompat.getColor(activity.resources, R.color.leg_updating, null)
        // A newly added leg is drawn in the updating colour until `onItineraryResolved` receives
        // it.
        assertEquals(updatingColor, overlay.getLegPolyline(13)!!.color)
        overlay.onItineraryResolved(leg(13, 3, 48.86, 48.875))
        assertEquals(legColor, overlay.getLegPolyline(13)!!.color)

        // Removes waypoint 12 and leg 13, while leg 11 is redrawn to the new end. Waypoint 14
        // arrives renumbered to sort 2, which leaves two markers and one polyline.
        overlay.onWaypointRemoved(waypoint(12, 2, 48.86), leg(11, 1, 48.85, 48.87), leg(13, 3, 48.86, 48.87), listOf(waypoint(14, 2, 48.87)))
        assertEquals(3, overlay.count())
        assertNull(overlay.getLegPolyline(13))
        assertEquals(2, overlay.getMarkerPosition(overlay.getWaypointMarker(14)!!))

        // a config applied twice with its loop on leaves one loop line, and clear takes it off
        repeat(2) { overlay.onConfigUpdated(SimulationConfig().apply { loop = true }) }
        assertEquals(1, map!!.polylines.count { it.pattern != null })
        // Selecting before `clear()` shows that clearing also drops the selection.
        overlay.selectMarker(overlay.getWaypointMarker(14))
        overlay.clear()
        assertEquals(0, overlay.count())
        assertEquals(0, map!!.polylines.size)
        assertEquals(false, overlay.hasSelection())
    }
}
