/*
 * Tests the import-profile manager. The four built-in profiles are listed; a GPX copy is
 * duplicated, renamed, edited, re-sorted by priority and deleted. A profile fetched by URL opens
 * in the editor, while a URL that gives no profile is reported instead. Background loads and saves
 * are awaited by polling. Popup, dialog and toolbar helpers act as taps, and parceled() passes
 * editor intents through a Parcel so the profile extra is serialized as it would be between
 * activities.
 */
package fr.weldavo.elverix.ui.imports

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.importer.ProfileImporter
import com.google.android.material.chip.Chip
import com.sun.net.httpserver.HttpServer
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.converter.importer.ProfileSource
import fr.weldavo.elverix.domain.converter.importer.ProfileStore
import fr.weldavo.elverix.domain.converter.importer.profile.ItemsLocator
import fr.weldavo.elverix.domain.simulation.Part
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.net.InetSocketAddress

class ImportProfilesActivityTest : AppTest() {

    private val context = RuntimeEnvironment.getApplication()
    private val activity by lazy { Robolectric.buildActivity(ImportProfilesActivity::class.java).setup().get() }
    private val list by lazy { activity.findViewById<ViewGroup>(R.id.profilesList)!! }

    /**
     * Row titles in display order; rowAction finds a row's position by its title in this list.
     */
    private fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleText)!!.text.toString() }

    // profiles load and save on a background dispatcher
    private fun <T> await(read: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("Timed out")
    }

    /**
     * The built-in profiles' titles in their listed order; the tests expect custom profiles after
     * them until a sort is chosen.
     */
    private val builtIns = listOf("Elverix GPX", "Elverix KML", "GPX", "KML")

    private fun awaitNames(expected: List<String>) = assertEquals(expected, await { names().takeIf { it == expected } })

    /**
     * Clicks the anchor, then invokes the listener of the popup it opened with the item found by
     * id, as a tap on that item would.
     */
    private fun popupItem(anchor: android.view.View, id: Int) {
        anchor.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
        idle()
    }

    /**
     * If the name is not listed, indexOf gives -1, getChildAt returns null, and the !! throws.
     */
    private fun rowAction(name: String, id: Int) =
        popupItem(list.getChildAt(names().indexOf(name)).findViewById(R.id.actionsImage)!!, id)

    /**
     * Expects the latest dialog's view to hold the EditText as its first child; the text is set
     * and then confirmed with the positive button.
     */
    private fun answer(text: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as ViewGroup).getChildAt(0).let { (it as EditText).setText(text) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    // as Android hands the intent over, its profile extra serialized
    private fun parceled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    private fun menu(activity: Activity, id: Int) {
        idle()
        activity.findViewById<android.widget.Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(id, 0)
        idle()
    }

    @Test
    fun duplicateRenameEditSortAndDeleteAProfile() {
        awaitNames(builtIns)

        rowAction("GPX", R.id.menuDuplicate)
        // The copy's full name is not fixed by the test, so it is found by its "GPX " prefix.
        val copy = await { names().firstOrNull { it.startsWith("GPX ") } }
        rowAction(copy, R.id.menuRename)
        answer("My GPX")
        awaitNames(builtIns + "My GPX")

        // open it in the editor, change the waypoints' XPath and the priority, save
        list.getChildAt(4).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(ImportProfileActivity::class.java, parceled(request)).setup().get()
        val waypointsChip = editor.findViewById<Chip>(R.id.waypointsChip)!!
        // The chip is empty until the profile loads, so the test waits for its text.
        assertEquals("/gpx/wpt", await { waypointsChip.text.toString().takeIf { it.isNotEmpty() } })
        waypointsChip.performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        picker.findViewById<EditText>(R.id.xpathEdit)!!.setText("/gpx/wpt[1]")
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("/gpx/wpt[1]", waypointsChip.text.toString())
        editor.findViewById<EditText>(R.id.priorityEdit)!!.setText("5")
        menu(editor, R.id.menuSave)
        // Saving happens off the main thread, so the test polls until the only custom profile has
        // priority 5; singleOrNull also rejects a second saved copy.
        val saved = await { ProfileStore.loadCustom(context).singleOrNull()?.profile?.takeIf { it.priority == 5 } }
        assertEquals("My GPX", saved.name)
        assertEquals("/gpx/wpt[1]", (saved.waypoints!![0]._node as ItemsLocator.Nodes).xpath.expression)

        // the next import reads only the first waypoint
        val gpx = File(context.cacheDir, "two.gpx").apply { writeText("<gpx><wpt lat=\"48.0\" lon=\"2.0\"/><wpt lat=\"48.1\" lon=\"2.1\"/></gpx>") }
        // The edited XPath selects only the first wpt, so of the file's two waypoints only one
        // part is imported.
        val simulation = ProfileImporter(Uri.fromFile(gpx), "Untitled").loadSimulation(context, saved)
        assertEquals(listOf(Part.TYPE_WAYPOINT), simulation.parts.map { it.type })

        // Returning OK from the editor makes the list reload; the names stay the same.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        awaitNames(builtIns + "My GPX")

        // highest priority first
        menu(activity, R.id.menuSort)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        awaitNames(listOf("Elverix GPX", "Elverix KML", "My GPX", "GPX", "KML"))

        rowAction("My GPX", R.id.menuDelete)
        awaitNames(builtIns)
        // Deleting the row also empties the custom profile store.
        assertEquals(emptyList<ProfileSource>(), ProfileStore.loadCustom(context))
    }

    @Test
    fun aProfileLoadedFromAUrlOpensInTheEditor() {
        // Serves the bundled KML profile from a JDK HttpServer on a free local port. Only
        // /kml.json has a handler, so the server answers other paths with a 404.
        val json = context.assets.open("import-profiles/kml.json").use { it.readBytes() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/kml.json") { exchange ->
                exchange.sendResponseHeaders(200, json.size.toLong())
                exchange.responseBody.use { it.write(json) }
            }
            start()
        }
        try {
            awaitNames(builtIns)
            // a missing profile is reported, not opened
            popupItem(activity.findViewById(R.id.addButton)!!, R.id.menuImport)
            answer("http://127.0.0.1:${server.address.port}/missing.json")
            // The download runs in the background, so the test waits until the latest dialog
            // carries the import error title.
            val error = await { (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).takeIf { shadowOf(it).title.toString() == context.getString(R.string.import_error_dialog_title) } }
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // No request for a result means the editor was not opened.
            assertEquals(null, shadowOf(activity).nextStartedActivityForResult)

            popupItem(activity.findViewById(R.id.addButton)!!, R.id.menuImport)
            answer("http://127.0.0.1:${server.address.port}/kml.json")
            val request = await { shadowOf(activity).nextStartedActivityForResult }
            val editor = Robolectric.buildActivity(ImportProfileActivity::class.java, parceled(request.intent)).setup().get()
            assertEquals("KML", editor.findViewById<EditText>(R.id.nameEdit)!!.text.toString())
        } finally {
            // Stops with no delay, in finally, so the port is released even when an assertion
            // fails.
            server.stop(0)
        }
    }
}
