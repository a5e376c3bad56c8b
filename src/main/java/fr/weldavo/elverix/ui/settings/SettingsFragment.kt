/*
 * Shows the preference tree from R.xml.preferences and handles clicks on five keys itself. These
 * open the overlay permission settings, the import profiles screen, the itinerary resolver screen
 * or a location provider picker. The resolver screen is started for a result, and onActivityResult
 * sets the custom resolver switch from whether that screen returned RESULT_OK.
 */
package fr.weldavo.elverix.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import app.pickerdialog.LocationProviderPickerDialog
import app.preferences.Preferences
import app.util.SettingsLauncher
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.settings.ProviderType
import fr.weldavo.elverix.ui.imports.ImportProfilesActivity
import org.koin.android.ext.android.inject

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Injected lazily by Koin on first use. It is read for current values and written when a
     * provider is picked.
     */
    private val preferences: Preferences by inject()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            // The switch has already toggled when this click arrives, so the check sees the new
            // state. Turning it on without overlay permission sends the user to the system overlay
            // settings.
            getString(R.string.prefs_general_headActionsEnabled_key) -> {
                if (preferences.isHeadActionsEnabled()) {
                    if (!Settings.canDrawOverlays(context)) {
                        requireContext().run {
                            SettingsLauncher.openOverlaySettings(this)
                        }
                    }
                }
                return true
            }
            getString(R.string.prefs_import_manageProfiles_key) -> {
                startActivity(ImportProfilesActivity.createIntent(requireContext()))
                return true
            }
            getString(R.string.prefs_advanced_customItineraryResolverEnabled_key) -> {
                // Turning the switch on with no saved, non-blank URL opens the resolver screen,
                // and its result decides the final switch state. Turning it off, or on while a URL
                // is already set, needs nothing more.
                val enabled = (preference as TwoStatePreference).isChecked
                if (enabled) {
                    val customUrl = preferences.getCustomItineraryResolverUrl()
                    if (customUrl.isNullOrBlank()) {
                        // Launch itinerary resolver activity
                        val intent = ItineraryResolverActivity.createIntent(requireContext())
                        startActivityForResult(intent, REQUEST_SELECT_RESOLVER)
                    }
                }
                return true
            }
            // This always opens the resolver screen. It shares the request code, so cancelling
            // there also unchecks the enable switch.
            getString(R.string.prefs_advanced_customItineraryResolverConfigure_key) -> {
                // Launch itinerary resolver activity
                val intent = ItineraryResolverActivity.createIntent(requireContext())
                startActivityForResult(intent, REQUEST_SELECT_RESOLVER)
                return true
            }
            getString(R.string.prefs_advanced_providerType_key) -> {
                // The picker starts on the saved provider type and hides its do-not-ask-again
                // option. The doNotAskAgain flag is ignored, and only the chosen type is saved.
                LocationProviderPickerDialog(
                    context = requireContext(),
                    theme = 0,
                    type = preferences.getProviderType(),
                    listener = object : LocationProviderPickerDialog.OnProviderSelectedListener {
                        override fun onProviderSelected(
                            type: ProviderType,
                            doNotAskAgain: Boolean
                        ) {
                            preferences.setProviderType(type)
                        }
                    },
                    hideDoNotAskAgain = true
                ).show()
                return true
            }
        }

        // Any other key falls through to the default handling.
        return super.onPreferenceTreeClick(preference)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_SELECT_RESOLVER) {
            // Any result other than RESULT_OK, such as a cancel or back press, leaves the switch
            // unchecked. If the preference is not found, the ?. call does nothing.
            findPreference<TwoStatePreference>(getString(R.string.prefs_advanced_customItineraryResolverEnabled_key))?.isChecked = resultCode == Activity.RESULT_OK
        }
    }

    companion object {
        /**
         * Links the resolver screen's result back to the switch in onActivityResult.
         */
        private const val REQUEST_SELECT_RESOLVER = 1
    }
}
