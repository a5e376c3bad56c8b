/*
 * Drives the simulation list screen under Robolectric to check each list action. It creates rows
 * through the new-simulation button and its name dialog, then stars, renames, duplicates and
 * deletes them through long-click selection and toolbar actions. It then checks the database, the
 * intents started by a tap, and the duration and accuracy shown for a simulation saved through the
 * repository. The helpers all share the lazily built activity and its list. `idle()` is called
 * after each action, before the screen is read.
 */
package fr.weldavo.elverix.ui.simulations

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import behavior.AccuracyBehavior
import behavior.SpeedBehavior
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationConfig
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.threeten.bp.LocalDateTime

class SimulationsActivityTest : AppTest() {

    /**
     * Built on first use, and JUnit makes a new test instance per test method, so each test gets
     * its own activity.
     */
    private val activity by lazy { Robolectric.buildActivity(SimulationsActivity::class.java).setup().get() }
    private val list by lazy { activity.findViewById<ViewGroup>(R.id.simulationsList)!! }

    /**
     * Reads the `nameText` of every row in display order. The `!!` fails fast on a row without
     * one. Pass another list to read a second activity.
     */
    private fun names(rows: ViewGroup = list) = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.nameText)!!.text.toString() }

    /**
     * A name that is not shown gives index -1, and `getChildAt` returns null for it.
     */
    private fun itemNamed(name: String, rows: ViewGroup = list) = rows.getChildAt(names(rows).indexOf(name))

    /**
     * Acts on the most recent alert dialog. When text is given, the dialog's view must be a
     * `ViewGroup` whose first child is the `EditText`. With no text the field is left alone, as
     * for the delete confirmation, and the positive button is pressed.
     */
    private fun answer(text: String? = null) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        if (text != null) {
            (shadowOf(dialog).view as ViewGroup).getChildAt(0).let { (it as EditText).setText(text) }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun create(name: String) {
        activity.findViewById<View>(R.id.newSimulationButton)!!.performClick()
        answer(name)
    }

    private fun menu(id: Int) {
        idle()
        val toolbar = activity.findViewById<android.widget.Toolbar>(R.id.toolbar)!!
        // Asserting visibility first makes a selection that hides this action fail here, rather
        // than the action running anyway.
        assertTrue(toolbar.menu.findItem(id).isVisible)
        toolbar.menu.performIdentifierAction(id, 0)
        idle()
    }

    @Test
    fun createRenameDuplicateFavouriteAndDeleteThroughTheList() {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView)!!.visibility)
        create("Morning run")
        // A blank name is saved as "Untitled".
        create(" ")
        // Compared as a set because the order of unstarred rows is not asserted.
        assertEquals(setOf("Morning run", "Untitled"), names().toSet())

        // the starred simulation comes first
        itemNamed("Morning run").findViewById<View>(R.id.favoriteImage)!!.performClick()
        idle()
        assertEquals(listOf("Morning run", "Untitled"), names())
        val simulationDao = get<ElverixDatabase>(ElverixDatabase::class.java).simulationDao()

        // The long click selects the row, and `menu()` then applies the action to that selection.
        itemNamed("Untitled").performLongClick()
        menu(R.id.menuRename)
        answer("Evening walk")
        assertEquals(listOf("Morning run", "Evening walk"), names())

        itemNamed("Evening walk").performLongClick()
        menu(R.id.menuDuplicate)
        assertEquals(setOf("Morning run", "Evening walk", "Copy of Evening walk"), names().toSet())

        // Two long clicks leave both rows selected, so one delete, once confirmed, removes both.
        itemNamed("Morning run").performLongClick()
        itemNamed("Copy of Evening walk").performLongClick()
        menu(R.id.menuDelete)
        answer()
        assertEquals(listOf("Evening walk"), names())
        // Three simulations were created (two new, one duplicate). Only the renamed one, id 2, is
        // left among ids 1 to 4.
        assertEquals(listOf("Evening walk"), (1L..4L).mapNotNull { simulationDao.findById(it)?.name })

        // a tap opens the simulation in the editor, as creating one did
        val created = shadowOf(activity).nextStartedActivity
        assertEquals(fr.weldavo.elverix.ui.simulation.SimulationActivity::class.java.name, created.component!!.className)
        // Drains the remaining recorded starts, so the next one read comes from the tap.
        generateSequence { shadowOf(activity).nextStartedActivity }.count()
        itemNamed("Evening walk").performClick()
        val opened = shadowOf(activity).nextStartedActivity
        // The intent's only extra is the tapped simulation's id, 2.
        assertEquals(listOf(2L), opened.extras!!.keySet().map { opened.getLongExtra(it, 0) })
        assertEquals(created.component, opened.component)

        // a routed leg's duration reaches its row: 2.2 km at 40 km/h
        get<SimulationRepository>(SimulationRepository::class.java).saveSimulation(Simulation(0, "Commute", LocalDateTime.now(), parts = mutableListOf(
            Part.createWaypoint(0, 0, 48.85, 2.35),
            Part.createLeg(0, 1, ItineraryMode.DRIVING).apply { distance = 2200; speedBehavior = SpeedBehavior.FixedSpeed(40f) },
            Part.createWaypoint(0, 2, 48.86, 2.37)), config = SimulationConfig(0, 0, accuracyBehavior = AccuracyBehavior.FixedAccuracy(5f)))).blockingGet()
        // A fresh activity is built so that its list loads the simulation just saved through the
        // repository.
        val reopened = Robolectric.buildActivity(SimulationsActivity::class.java).setup().get()
        idle()
        val row = itemNamed("Commute", reopened.findViewById(R.id.simulationsList)!!)
        // 2.2 km / 40 km/h = 0.055 h = 198 s, shown as 0:03:18.
        assertEquals("0:03:18", row.findViewById<TextView>(R.id.durationText)!!.text.toString())
        // a fixed accuracy shows the same value as both bounds
        val bounds = row.findViewById<TextView>(R.id.accuracyText)!!.text.toString().removePrefix("Accuracy ").split(" to ")
        assertEquals(bounds[0], bounds[1])
    }
}
