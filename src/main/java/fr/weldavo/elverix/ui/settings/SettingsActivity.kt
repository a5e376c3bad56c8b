/*
 * Hosts the settings screen: onCreate sets the layout, back navigation and title. The activity
 * also answers the preference fragment's requests to show a dialog, and opens a delay picker for
 * DelayPreference entries.
 */
package fr.weldavo.elverix.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.ui.ToolbarActivity
import app.ui.preference.DelayPreferenceDialogFragment
import fr.weldavo.elverix.R
import fr.weldavo.elverix.components.preference.DelayPreference

class SettingsActivity : ToolbarActivity(), PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    /**
     * Builds the intent that opens this screen; it carries no extras.
     */
    companion object Launcher {
        fun createIntent(context: Context) =
            Intent(context, SettingsActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings_activity)

        setBackNavigationEnabled(true)

        setTitle(R.string.settings_title)
    }

    /**
     * Returning true stops the fragment's own dialog handling, and returning false leaves other
     * preferences to it. Setting caller as the target ties the dialog to the fragment that holds
     * the preference. The tag is the one the support preference library uses for its dialogs.
     */
    override fun onPreferenceDisplayDialog(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        if (pref is DelayPreference) {
            val key = pref.key
            val dialog = DelayPreferenceDialogFragment.newInstance(key)
            dialog.setTargetFragment(caller, 0)
            @Suppress("DEPRECATION")
            dialog.show(supportFragmentManager, "android.support.v14.preference.PreferenceFragment.DIALOG")
            return true
        }

        return false
    }
}
