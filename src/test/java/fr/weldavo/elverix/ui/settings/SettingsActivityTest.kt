/*
 * Changes preferences through the settings screen the way a user does: it finds a row by its
 * visible title and taps it. Each value is then checked through the Preferences reader, and the
 * new list order is checked in SimulationsActivity. tap, dialog and choose share the lazily built
 * activity and the latest dialog Robolectric recorded. Each helper therefore acts on whatever
 * dialog the previous tap opened.
 */
package fr.weldavo.elverix.ui.settings

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import app.preferences.Preferences
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.settings.ItinerariesOrder
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import fr.weldavo.elverix.R
import fr.weldavo.elverix.ui.imports.ImportProfilesActivity
import fr.weldavo.elverix.ui.simulations.SimulationsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class SettingsActivityTest : AppTest() {

    private val activity by lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup().get() }
    private val preferences by lazy { get<Preferences>(Preferences::class.java) }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; returns null when
     * none matches.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Taps the row of the preference with this title, as the user does. */
    private fun tap(titleRes: Int) {
        var row = find(activity.window.decorView, activity.getString(titleRes))!!
        // The matching TextView may not be clickable itself, so the loop climbs to its nearest
        // clickable ancestor before clicking.
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        idle()
    }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun choose(titleRes: Int, entry: String) {
        tap(titleRes)
        // Falls back to the shadow's content view when the dialog has no list view of its own.
        val list = dialog().listView ?: (shadowOf(dialog()).view as ListView)
        // Matches the entry by the adapter item's text; first throws if no item carries that
        // label.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == entry }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    @Test
    fun everyPreferenceIsStoredWhereItsReaderFindsIt() {
        val service = get<SimulationRepository>(SimulationRepository::class.java)
        // The two simulations are created out of alphabetical order, so the final list shows that
        // the name order took effect.
        service.createSimulation("Zebra").blockingGet()
        service.createSimulation("Alpha").blockingGet()

        choose(R.string.prefs_general_unitSystem_title, "Imperial (mi, ft)")
        assertEquals(UnitSystem.IMPERIAL, preferences.getUnitSystem())
        choose(R.string.prefs_simulations_order_title, "By name")
        assertEquals(ItinerariesOrder.ALPHANUMERIC, preferences.getItinerariesOrder())

        tap(R.string.prefs_general_locationsDelay_title)
        val picker = dialog().findViewById<NumberPicker>(R.id.valuePicker)!!
        picker.value = 5
        // Setting value in code does not call the change listener, so the test calls it with old
        // 10 and new 5. Picking 5 stores 500.
        shadowOf(picker).onValueChangeListener.onValueChange(picker, 10, 5)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(500, preferences.getLocationsDelay())

        tap(R.string.prefs_simulation_maxSpeed_title)
        dialog().findViewById<EditText>(android.R.id.edit)!!.setText("130")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(130, preferences.getMaxSpeed())

        // the screens behind the settings open from their rows
        tap(R.string.prefs_import_manageProfiles_title)
        assertEquals(ImportProfilesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tap(R.string.prefs_advanced_customItineraryResolverEnabled_title)
        val resolver = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ItineraryResolverActivity::class.java.name, resolver.intent.component!!.className)
        // Cancelling the resolver screen leaves the switch off. The read defaults to true, so
        // false means false was stored.
        shadowOf(activity).receiveResult(resolver.intent, Activity.RESULT_CANCELED, null)
        assertEquals(false, androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity)
            .getBoolean(activity.getString(R.string.prefs_advanced_customItineraryResolverEnabled_key), true))

        // the list, opened again, follows the new order
        val list = Robolectric.buildActivity(SimulationsActivity::class.java).setup().get()
        idle()
        val rows = list.findViewById<ViewGroup>(R.id.simulationsList)!!
        assertEquals(listOf("Alpha", "Zebra"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.nameText)!!.text.toString() })
    }

    @Test
    fun numberPreferenceAsksItsChangeListener() {
        // The listener on the max speed preference rejects every change, so confirming before + 10
        // must leave the stored value unchanged.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settingsFragment) as SettingsFragment
        fragment.findPreference<androidx.preference.Preference>(activity.getString(R.string.prefs_simulation_maxSpeed_key))!!
            .setOnPreferenceChangeListener { _, _ -> false }
        val before = preferences.getMaxSpeed()
        tap(R.string.prefs_simulation_maxSpeed_title)
        dialog().findViewById<EditText>(android.R.id.edit)!!.setText("${before + 10}")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(before, preferences.getMaxSpeed())
    }
}
