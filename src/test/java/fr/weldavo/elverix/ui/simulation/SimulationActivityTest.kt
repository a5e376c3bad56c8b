/*
 * Exercises the simulation editor on a map under Robolectric. Long presses add or drag waypoints,
 * page and toolbar menus edit, export and search, and play yields a service intent the test starts
 * by hand. Positions are fractions of the map view turned into LatLng through the map's
 * projection, so they depend on the camera when computed. Results are checked through the part,
 * point and config DAOs and the pager. The resolver server is set up before any lazy field is
 * touched, so the activity sees its URL.
 */
package fr.weldavo.elverix.ui.simulation

import android.content.Intent
import android.location.LocationManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import fr.weldavo.elverix.core.simulation.SimulationService
import fr.weldavo.elverix.core.simulation.TestProviders
import fr.weldavo.elverix.domain.settings.ProviderType
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import app.preferences.Preferences
import com.digidemic.unitof.UnitOf
import com.google.android.gms.maps.CameraUpdateFactory
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.extensions.formatLongDistance
import fr.weldavo.elverix.ui.searchpoint.SearchPointActivity
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import resolverserver.ResolverServer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SimulationActivityTest : AppTest() {

    private val server = ResolverServer()
    private val context = RuntimeEnvironment.getApplication()

    // the app's ElverixRepository reads the resolver URL once, when Koin first creates it
    @Before
    fun useTheResolverServer() {
        val port = server.start(0)
        get<Preferences>(Preferences::class.java).setCustomItineraryResolverUrl("http://127.0.0.1:$port/")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(context.getString(R.string.prefs_advanced_customItineraryResolverEnabled_key), true).commit()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * These lazies chain. Touching activity first creates the simulation named Walk, and its id is
     * shared by the intent and the part queries within one test.
     */
    private val database by lazy { get<ElverixDatabase>(ElverixDatabase::class.java) }
    private val simulationId by lazy { get<SimulationRepository>(SimulationRepository::class.java).createSimulation("Walk").blockingGet().id }
    private val activity by lazy {
        Robolectric.buildActivity(SimulationActivity::class.java, SimulationActivity.createIntent(context, simulationId)).setup().get()
    }
    private val mapView: View by lazy { (activity.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).view!! }
    /**
     * The map is read right after getMapAsync returns, so the callback must already have run;
     * otherwise m!! throws.
     */
    private val map: GoogleMap by lazy { var m: GoogleMap? = null; (activity.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).getMapAsync { m = it }; m!! }

    /**
     * Sends one event to the map view at view pixel x, y. Every event of a gesture passes the same
     * downTime, with the current time as event time.
     */
    private fun touch(action: Int, x: Float, y: Float, downTime: Long) {
        mapView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    /** A long press at [at]; with [to], the finger then moves there before it is lifted. */
    private fun longPress(at: LatLng, to: LatLng? = null) {
        val from = map.projection.toScreenLocation(at)
        val downTime = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, from.x.toFloat(), from.y.toFloat(), downTime)
        // Holding past the long-press timeout, plus 100 ms, on the paused looper lets the long
        // press fire before the finger moves or lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // Without to, the finger is lifted where it went down.
        val end = to?.let { map.projection.toScreenLocation(it) } ?: from
        if (to != null) touch(MotionEvent.ACTION_MOVE, end.x.toFloat(), end.y.toFloat(), downTime)
        touch(MotionEvent.ACTION_UP, end.x.toFloat(), end.y.toFloat(), downTime)
        idle()
    }

    private val pager by lazy { activity.findViewById<ViewPager>(R.id.partsPager)!! }

    /**
     * Reads the stored parts back from the DAO. Type 0 is a waypoint and type 1 a leg, as the
     * waypoint, leg, waypoint pattern after two presses shows.
     */
    private fun parts() = database.partDao().findBySimulationId(simulationId)

    /**
     * Turns fractions of the map view's size into a LatLng under the current camera; for example,
     * 0.5, 0.5 is the point under the view's centre.
     */
    private fun at(fractionX: Double, fractionY: Double): LatLng =
        map.projection.fromScreenLocation(android.graphics.Point((mapView.width * fractionX).toInt(), (mapView.height * fractionY).toInt()))

    /**
     * instantiateItem hands back the fragment the adapter already holds for the current position,
     * so this returns the page on screen without making a new one.
     */
    private fun shownPage(): View =
        ((pager.adapter as androidx.fragment.app.FragmentStatePagerAdapter).instantiateItem(pager, pager.currentItem) as androidx.fragment.app.Fragment).view!!

    /** Picks [itemId] in the menu of the page shown by the pager. */
    private fun pageMenu(itemId: Int) {
        // The item is run on the latest PopupMenu Robolectric recorded, which is the one the
        // page's button just opened.
        shownPage().findViewById<View>(R.id.menuButton)!!.performClick()
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(itemId, 0)
        idle()
    }

    private fun menu(itemId: Int) {
        activity.findViewById<android.widget.Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(itemId, 0)
        idle()
    }

    private fun showParis() {
        // Idles so the activity finishes setting up the map, then fixes the camera at zoom 14 so
        // at() yields the same places on every run.
        idle()
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(48.85837, 2.29448), 14f))
    }

    @Test
    fun drivingLegFollowsTheServersRouteAndWaypointsGetItsAddresses() {
        showParis()
        // the defaults sheet makes driving the mode of new legs
        activity.findViewById<View>(R.id.itineraryModeButton)!!.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog).listView
            .performItemClick(null, ItineraryMode.getSelectableModes().indexOf(ItineraryMode.DRIVING), 0)
        // The position clicked above is DRIVING's index in getSelectableModes, so the dialog's
        // entries are expected in that order. Idling lets the choice apply before the first press.
        idle()
        longPress(at(0.5, 0.5))
        longPress(at(0.8, 0.8))

        // The two presses make waypoint, leg, waypoint, so index 1 is the leg.
        val leg = parts()[1]
        assertEquals(ItineraryMode.DRIVING, leg.itineraryMode)
        // The leg has more than three points, whereas the leg drawn in editARouteOnTheMap holds
        // two, which shows it took the server's route.
        assertTrue(database.pointDao().findByLegId(leg.id).size > 3)
        assertTrue(leg.distance > 300)
        assertEquals("75007 Paris, Île-de-France, France", parts()[0].address)
        // Page 1 is the leg; its distance text must match the stored distance formatted the same
        // way.
        pager.currentItem = 1
        idle()
        assertEquals(UnitOf.Length().fromMeters(leg.distance.toDouble()).formatLongDistance(context, get<Preferences>(Preferences::class.java).getUnitSystem(), 2),
            shownPage().findViewById<TextView>(R.id.distanceText)!!.text.toString())
    }

    @Test
    @Config(shadows = [TestProviders::class])
    fun playButtonPushesMockLocationsAlongTheLeg() {
        // The smallest positive delay is stored before the activity is built, so playback ticks
        // come quickly.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt(context.getString(R.string.prefs_general_locationsDelay_key), 1).commit()
        showParis()
        val start = at(0.2, 0.5)
        longPress(start)
        longPress(at(0.8, 0.5))
        activity.findViewById<View>(R.id.playStopButton)!!.performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        // Confirming the play dialog stores LOCATION_MANAGER as the simulation's provider type and
        // starts the service.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(ProviderType.LOCATION_MANAGER, database.simulationConfigDao().findBySimulationId(simulationId)!!.providerType)

        // Robolectric records a started service without running it, so the test builds it from the
        // same intent and calls onStartCommand itself.
        val intent = shadowOf(context).nextStartedService
        val service = Robolectric.buildService(SimulationService::class.java, intent).create()
        service.get().onStartCommand(intent, 0, 1)
        val providers = Shadow.extract<TestProviders>(context.getSystemService(LocationManager::class.java))
        val until = System.currentTimeMillis() + 10_000
        // Waits up to 10 s, in 20 ms sleeps, for at least four locations on the GPS provider of
        // the shadowed LocationManager.
        while (providers.locations(LocationManager.GPS_PROVIDER).size < 4 && System.currentTimeMillis() < until) Thread.sleep(20)
        idle()
        // the controls sheet shows while it plays; locations go eastwards from the first waypoint
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(activity.findViewById<View>(R.id.controlsContainer)!!).state)
        // the total is the drawn leg's 1.2 km
        assertEquals(1209L, parts().filter { it.isLeg }.sumOf { it.distance })
        // The full state text shows the 1209 m total as 1 km.
        assertTrue(activity.findViewById<TextView>(R.id.fullStateText)!!.text.startsWith("Of 1 km in "))
        service.destroy()
        val longitudes = providers.locations(LocationManager.GPS_PROVIDER).map { it.longitude }
        // The first pushed location is the first waypoint, within 1e-4 degrees.
        assertEquals(start.longitude, longitudes.first(), 1e-4)
        assertTrue(longitudes.toString(), longitudes.size >= 4 && longitudes.last() > longitudes.first() &&
            // ticks that catch up within one millisecond repeat the same location
            longitudes.zipWithNext().all { (a, b) -> b >= a })
    }

    @Test
    fun exportItemsShareTheWrittenFile() {
        idle()
        longPress(at(0.3, 0.3))
        longPress(at(0.7, 0.6))
        // Each export item is checked by the root tag of the file it shares: <gpx for GPX and <kml
        // for KML.
        for ((item, root) in listOf(R.id.menuExportGpx to "<gpx", R.id.menuExportKml to "<kml")) {
            menu(item)
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser wraps the share intent, and the share intent's stream Uri is read back
            // through the content resolver.
            val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            val text = context.contentResolver.openInputStream(uri)!!.use { it.bufferedReader().readText() }
            assertTrue(text, text.contains(root))
        }
    }

    @Test
    fun aSearchedPlaceBecomesAWaypoint() {
        showParis()
        menu(R.id.menuSearch)
        val request = shadowOf(activity).nextStartedActivityForResult
        // The search screen is built from the request intent, so its result reaches the editor
        // only through the receiveResult call below.
        val search = Robolectric.buildActivity(SearchPointActivity::class.java, request.intent).setup().get()
        search.findViewById<TextView>(R.id.searchEdit)!!.text = "Louvre"
        // Lets delayed search work run before the first row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        search.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.resultsRecyclerView)!!.getChildAt(0).performClick()
        idle()
        shadowOf(activity).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        idle()
        val waypoint = parts().single()
        assertEquals(48.86061, waypoint.latitude, 1e-5)
        assertEquals(2.33764, waypoint.longitude, 1e-5)
        // A single waypoint gives one page and no leg.
        assertEquals(1, pager.adapter!!.count)
    }

    @Test
    fun editARouteOnTheMap() {
        idle()
        assertEquals("Walk", activity.title)
        val a = at(0.3, 0.3)
        val b = at(0.7, 0.3)
        val c = at(0.7, 0.6)
        longPress(a)
        longPress(b)
        // two waypoints joined by a leg, the new waypoint's page shown
        assertEquals(listOf(0 to 0, 1 to 1, 0 to 2), parts().map { it.type to it.sort })
        // A fresh leg holds two points, with sorts 0 and 1.
        assertEquals(listOf(0, 1), database.pointDao().findByLegId(parts()[1].id).map { it.sort })
        assertEquals(3, pager.adapter!!.count)
        assertEquals(2, pager.currentItem)

        // dragging the second waypoint moves it and redraws the leg to it
        longPress(b, to = c)
        val moved = parts()[2]
        // The dragged waypoint lands where the finger lifted, within 0.01°, and the leg's last
        // point follows it exactly.
        assertEquals(c.latitude, moved.latitude, 0.01)
        assertEquals(c.longitude, moved.longitude, 0.01)
        assertEquals(moved.latitude, database.pointDao().findLastByLegId(parts()[1].id)!!.latitude, 1e-9)

        // the leg page splits the leg in two, the new waypoint's page is shown
        pager.currentItem = 1
        idle()
        pageMenu(R.id.menuSplitInTwo)
        // Splitting adds a waypoint between two legs: waypoint, leg, waypoint, leg, waypoint.
        assertEquals(listOf(0, 1, 0, 1, 0), parts().map { it.type })
        assertEquals(5, pager.adapter!!.count)
        assertEquals(2, pager.currentItem)

        // its page deletes it: the legs around it merge back into one
        pageMenu(R.id.menuDelete)
        assertEquals(listOf(0 to 0, 1 to 1, 0 to 2), parts().map { it.type to it.sort })
        assertEquals(3, pager.adapter!!.count)
        // The merged leg runs from a to the moved waypoint at c.
        val points = database.pointDao().findByLegId(parts()[1].id)
        assertEquals(a.latitude, points.first().latitude, 0.01)
        assertEquals(c.latitude, points.last().latitude, 0.01)

        // the loop item stores the loop, with its help the first time
        menu(R.id.menuCreateLoop)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertTrue(database.simulationConfigDao().findBySimulationId(simulationId)!!.loop)
        // The loop line is counted as the only visible polyline with a dash pattern.
        assertEquals(1, map.polylines.count { it.pattern != null && it.isVisible })
        // the loop item again takes the dotted loop line off
        menu(R.id.menuCreateLoop)
        assertEquals(0, map.polylines.count { it.pattern != null && it.isVisible })
        // the map type dialog lists prefs_general_mapType_entries in map type order
        menu(R.id.menuMapType)
        (ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog).listView.performItemClick(null, 1, 0)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)

        // opened again, the editor shows what was stored
        val reopened = Robolectric.buildActivity(SimulationActivity::class.java, activity.intent).setup().get()
        idle()
        assertEquals(3, reopened.findViewById<ViewPager>(R.id.partsPager)!!.adapter!!.count)
    }
}
