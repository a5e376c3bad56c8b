/*
 * Tests the import screen end to end. A GPX picked from the list is previewed, imported and listed
 * first with its waypoint, leg and waypoint parts. A file no profile reads shows a banner whose
 * action opens the feedback form. A saved custom profile with priority 5 is selected over the
 * built-in GPX. Profile loading and file reading happen off the main thread, so results are
 * awaited by polling, and the toolbar menu is driven through menu().
 */
package fr.weldavo.elverix.ui.imports

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toolbar
import com.google.android.gms.maps.PlainMapView
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.converter.importer.ProfileSource
import fr.weldavo.elverix.domain.converter.importer.ProfileStore
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import fr.weldavo.elverix.ui.about.SendFeedbackActivity
import fr.weldavo.elverix.ui.simulations.SimulationsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class ImportActivityTest : AppTest() {

    private val context = RuntimeEnvironment.getApplication()

    private fun file(name: String, content: String) =
        Uri.fromFile(File(context.cacheDir, name).apply { writeText(content) })

    // profiles load and files are read on a background dispatcher
    private fun <T> await(read: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("Timed out")
    }

    /** True when the item took the click. */
    private fun menu(activity: Activity, id: Int): Boolean {
        idle()
        return activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(id, 0).also { idle() }
    }

    @Test
    fun aGpxFilePickedFromTheListIsPreviewedSavedAndListed() {
        val gpx = """<gpx version="1.1"><metadata><name>Morning ride</name></metadata>
            <wpt lat="48.0" lon="2.0"/>
            <trk><trkseg><trkpt lat="48.0" lon="2.0"/><trkpt lat="48.01" lon="2.01"/><trkpt lat="48.02" lon="2.02"/></trkseg></trk></gpx>"""
        val list = Robolectric.buildActivity(SimulationsActivity::class.java).setup().get()
        menu(list, R.id.menuImport)
        // The first result request is the document picker. After the picked file is fed back, the
        // list starts its next request for a result: the ImportActivity intent.
        val pick = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, Intent().setData(file("ride.gpx", gpx)))
        val request = shadowOf(list).nextStartedActivityForResult.intent

        val activity = Robolectric.buildActivity(ImportActivity::class.java, request).setup().get()
        val spinner = activity.findViewById<Spinner>(R.id.profileSpinner)!!
        // An enabled spinner marks detection as finished; until then, takeIf yields null and await
        // keeps polling.
        assertEquals("GPX", await { (spinner.selectedItem as? ProfileSource)?.profile?.name?.takeIf { spinner.isEnabled } })
        // the preview titles the screen and centres the map on the route
        await { activity.title.toString().takeIf { it == "Morning ride" } }
        val map = (activity.supportFragmentManager.findFragmentById(R.id.mapFragment)!!.view as PlainMapView).map
        // The track's latitudes run from 48.0 to 48.02, so the centre of the route is 48.01,
        // checked to within 0.001.
        assertEquals(48.01, map.cameraPosition.target.latitude, 0.001)

        // built-in then custom profiles each start a detection and a preview; import takes the
        // click once no preview is loading
        await { menu(activity, R.id.menuImport).takeIf { it } }
        val result = await { shadowOf(activity).resultIntent }
        // Hands the import's result code and intent back to the list, as Android would on return.
        shadowOf(list).receiveResult(request, shadowOf(activity).resultCode, result)
        idle()
        val simulationsList = list.findViewById<ViewGroup>(R.id.simulationsList)!!
        assertEquals("Morning ride", simulationsList.getChildAt(0).findViewById<TextView>(R.id.nameText)!!.text.toString())
        val saved = get<SimulationRepository>(SimulationRepository::class.java).loadSimulation(ImportActivity.getSimulationId(result)).blockingGet()
        // The test expects the single track segment to become a leg between two waypoints, with
        // the three track points' latitudes on the leg.
        assertEquals(listOf(Part.TYPE_WAYPOINT, Part.TYPE_LEG, Part.TYPE_WAYPOINT), saved.parts.map { it.type })
        assertEquals(listOf(48.0, 48.01, 48.02), saved.parts[1].points.map { it.latitude })
    }

    @Test
    fun aFileNoProfileReadsShowsTheBanner() {
        val uri = file("notes.xml", "<notes><note>Buy bread</note></notes>")
        // opened from another app, as the manifest lets it
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/gpx+xml")
        // Opening a GPX-typed file from another app resolves to ImportActivity through the
        // manifest.
        assertEquals(ImportActivity::class.java.name, context.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(ImportActivity::class.java, view).setup().get()
        val message = context.getString(R.string.import_error_noCompatibleProfileFound)
        val container = activity.findViewById<ViewGroup>(R.id.container)!!
        // No profile reads the notes file, so the test waits until the banner's message appears in
        // the container.
        await { container.findViewWithText(message) }

        container.findViewWithText(context.getString(R.string.import_error_noCompatibleProfileFound_actionSendFile))!!.performClick()
        val feedback = shadowOf(activity).nextStartedActivity
        assertEquals(SendFeedbackActivity::class.java.name, feedback.component!!.className)
        // The banner is gone once its action was taken.
        assertEquals(null, container.findViewWithText(message))
    }

    @Test
    fun aSavedCustomProfileIsDetectedOnTheNextImport() {
        val gpx = ProfileStore.loadBuiltIn(context).first { it.profile.name == "GPX" }.profile
        // The built-in GPX profile is copied under a new name with priority 5 and saved as a
        // custom profile. The test expects it to be chosen over the original for a GPX file.
        ProfileStore.save(context, gpx.copy(name = "My GPX", priority = 5))
        val uri = file("one.gpx", "<gpx><wpt lat=\"48.0\" lon=\"2.0\"/></gpx>")
        val activity = Robolectric.buildActivity(ImportActivity::class.java, ImportActivity.newIntent(context, uri, null)).setup().get()
        val spinner = activity.findViewById<Spinner>(R.id.profileSpinner)!!
        assertEquals("My GPX", await { (spinner.selectedItem as? ProfileSource)?.profile?.name?.takeIf { spinner.isEnabled } })
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches text containing the string, ignoring
     * case; the first match or null is returned.
     */
    private fun ViewGroup.findViewWithText(text: String): View? =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull()
}
