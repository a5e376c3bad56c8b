/*
 * Checks SimulationPagerAdapter against the stored route, using a real database and repository.
 * Each change goes through the repository first, then its result reaches the editor and the
 * adapter as SimulationListener events, in that order. After each change the pages must alternate
 * waypoint and leg, carry sorts from 0 upward and match the stored part ids in order. The pager is
 * also shown in an activity to check page contents.
 */
package app.simulation.pager

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import app.ui.SimulationEditor
import com.google.android.gms.maps.model.LatLng
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import fr.weldavo.elverix.ui.simulation.SimulationListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric

class SimulationPagerAdapterTest : AppTest() {

    private val database = get<ElverixDatabase>(ElverixDatabase::class.java)
    private val service = get<SimulationRepository>(SimulationRepository::class.java)
    private val editor = get<SimulationEditor>(SimulationEditor::class.java)

    @Test
    fun pagesFollowTheStoredRouteAsWaypointsAreAddedMovedAndRemoved() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pager = ViewPager(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        val simulation = service.createSimulation("Walk").blockingGet()
        editor.simulation = simulation
        val adapter = SimulationPagerAdapter(activity.supportFragmentManager, simulation)
        pager.adapter = adapter
        val listeners = listOf<SimulationListener>(editor, adapter)
        // pages and storedIds let the adapter's parts be compared with the rows stored for the
        // simulation.
        fun pages() = (0 until adapter.count).map { adapter.getPart(it) }
        fun storedIds() = database.partDao().findBySimulationId(simulation.id).map { it.id }

        // Three waypoints along latitude 48 give five pages: waypoint, leg, waypoint, leg,
        // waypoint.
        val added = listOf(2.0, 2.1, 2.2).map { lng ->
            service.addWaypoint(simulation.id, LatLng(48.0, lng)).blockingGet()
                .also { r -> listeners.forEach { it.onWaypointAdded(r.waypoint, r.previousLeg) } }
        }
        assertEquals(listOf(true, false, true, false, true), pages().map { it.isWaypoint })
        assertEquals(listOf(0, 1, 2, 3, 4), pages().map { it.sort })
        assertEquals(storedIds(), pages().map { it.id })

        // the middle waypoint's page shows its new place
        val moved = service.moveWaypoint(added[1].waypoint.id, LatLng(48.1, 2.1)).blockingGet()
        listeners.forEach { it.onWaypointMoved(moved.waypoint, moved.previousLeg, moved.nextLeg) }
        pager.currentItem = 2
        // idle lets the pager create the fragment for page 2 before its title is read.
        idle()
        assertEquals("48.10000, 2.10000", pager.findViewById<TextView>(R.id.titleText)!!.text.toString())

        // removing it merges its legs into the one that led on to the last waypoint
        val removed = service.removeWaypoint(added[1].waypoint.id).blockingGet()
        listeners.forEach { it.onWaypointRemoved(removed.waypoint, removed.mergedLeg, removed.previousLeg, removed.affectedParts) }
        // Three pages remain: the first waypoint, the leg that led to the third waypoint, and that
        // waypoint.
        assertEquals(listOf(added[0].waypoint.id, added[2].previousLeg!!.id, added[2].waypoint.id), pages().map { it.id })
        assertEquals(storedIds(), pages().map { it.id })

        // a leg is shown by WaypointFragment, a waypoint by LegFragment
        assertEquals(listOf(LegFragment::class, WaypointFragment::class, LegFragment::class), (0..2).map { adapter.getItem(it)::class })
        pager.currentItem = 1
        idle()
        // Page 1 is now the merged leg, and its mode button reads Linear.
        assertEquals("Linear", pager.findViewById<TextView>(R.id.itineraryModeButton)!!.text.toString())
    }
}
