package fr.weldavo.elverix.ui.simulations

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.db.ElverixDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class SimulationsActivityTest : AppTest() {

    private val activity by lazy { Robolectric.buildActivity(SimulationsActivity::class.java).setup().get() }
    private val list by lazy { activity.findViewById<ViewGroup>(R.id.simulationsList)!! }

    private fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameText)!!.text.toString() }

    private fun itemNamed(name: String) = list.getChildAt(names().indexOf(name))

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
        assertTrue(toolbar.menu.findItem(id).isVisible)
        toolbar.menu.performIdentifierAction(id, 0)
        idle()
    }

    @Test
    fun createRenameDuplicateFavouriteAndDeleteThroughTheList() {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView)!!.visibility)
        create("Morning run")
        create(" ")
        assertEquals(setOf("Morning run", "Untitled"), names().toSet())

        // the starred simulation comes first
        itemNamed("Morning run").findViewById<View>(R.id.favoriteImage)!!.performClick()
        idle()
        assertEquals(listOf("Morning run", "Untitled"), names())
        val simulationDao = get<ElverixDatabase>(ElverixDatabase::class.java).simulationDao()

        itemNamed("Untitled").performLongClick()
        menu(R.id.menuRename)
        answer("Evening walk")
        assertEquals(listOf("Morning run", "Evening walk"), names())

        itemNamed("Evening walk").performLongClick()
        menu(R.id.menuDuplicate)
        assertEquals(setOf("Morning run", "Evening walk", "Copy of Evening walk"), names().toSet())

        itemNamed("Morning run").performLongClick()
        itemNamed("Copy of Evening walk").performLongClick()
        menu(R.id.menuDelete)
        answer()
        assertEquals(listOf("Evening walk"), names())
        assertEquals(listOf("Evening walk"), (1L..4L).mapNotNull { simulationDao.findById(it)?.name })

        // a tap opens the simulation in the editor, as creating one did
        val created = shadowOf(activity).nextStartedActivity
        assertEquals(fr.weldavo.elverix.ui.simulation.SimulationActivity::class.java.name, created.component!!.className)
        generateSequence { shadowOf(activity).nextStartedActivity }.count()
        itemNamed("Evening walk").performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(2L), opened.extras!!.keySet().map { opened.getLongExtra(it, 0) })
        assertEquals(created.component, opened.component)
    }
}
