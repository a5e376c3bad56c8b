/*
 * Builds the about preference screen from an XML resource, puts icons on several entries, and
 * sends taps on entries to help pages, feedback, the changelog, a store rating prompt or the ad
 * consent form. The consent form is created on each attach with its listener. Tapping the consent
 * entry only loads the form, the listener shows it once loading finishes, and closing it refreshes
 * the consent summary from the ad manager's current status.
 */
package fr.weldavo.elverix.ui.about

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentStatus
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import ads.AdManager
import app.util.HelpNavigator
import fr.weldavo.elverix.R
import org.koin.android.ext.android.inject

class AboutFragment : PreferenceFragmentCompat() {
	private val consentManager: AdManager by inject()
	/**
	 * Assigned in onAttach, before onCreatePreferences or any click can reach it; reading it
	 * earlier throws.
	 */
	lateinit var consentForm: ConsentForm

	private fun setPreferenceIcon(key: String, icon: FontAwesomeIcons, @ColorRes colorRes: Int) {
		// A key missing from the inflated XML is skipped quietly instead of failing.
		val preference = findPreference<Preference>(key) ?: return
		preference.icon = IconDrawable(activity, icon).sizeDp(32).colorRes(colorRes)
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The listener reads consentForm back, which this same statement assigns; its callbacks
		// fire only after load is called from a click.
		consentForm = consentManager.createConsentForm(context,
			object : ConsentFormListener() {
				override fun onConsentFormLoaded() {
					// Consent form loaded successfully.
					consentForm.show()
				}

				// Both arguments are ignored; the summary is recomputed from consentManager
				// instead.
				override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
					updateUserConsentSummary()
				}
			})
	}

	override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
		setPreferencesFromResource(R.xml.about, rootKey)
		setPreferenceIcon("pref_issueTracker", FontAwesomeIcons.fa_bug, R.color.about_issueTrackerLogo)
		setPreferenceIcon("pref_sendFeedback", FontAwesomeIcons.fa_comments_o, R.color.about_feedbackLogo)
		setPreferenceIcon("pref_followOnTwitter", FontAwesomeIcons.fa_twitter, R.color.about_twitterLogo)
		setPreferenceIcon("pref_rateApplication", FontAwesomeIcons.fa_star, R.color.about_rateLogo)
		// The summary string resource is formatted with a fixed version text.
		findPreference<Preference>("pref_version")?.summary = getString(R.string.prefs_about_version_summary, "3.8.2")
		updateUserConsentSummary()
	}

	override fun onPreferenceTreeClick(preference: Preference): Boolean {
		// Handled keys fall through to return true, marking the click consumed; unknown keys
		// return the default handling's result.
		when (preference.key) {
			"pref_issueTracker" -> HelpNavigator.openIssueTracker(requireContext())
			"pref_sendFeedback" -> startActivity(SendFeedbackActivity.createIntent(requireContext()))
			"pref_privacyPolicy" -> HelpNavigator.openPrivacyPolicy(requireContext())
			"pref_termsAndConditions" -> HelpNavigator.openTerms(requireContext())
			"pref_changelogs" -> startActivity(ChangelogActivity.createIntent(requireContext()))
			"pref_version" -> HelpNavigator.openHome(requireContext())
			"pref_rateApplication" -> AlertDialog.Builder(requireContext())
				.setMessage(R.string.prefs_about_rateApplication_confirmDialog_content)
				.setNeutralButton(R.string.prefs_about_rateApplication_confirmDialog_helpButton,
					::openFeedbackFromDialog)
				.setPositiveButton(R.string.prefs_about_rateApplication_confirmDialog_continueButton,
					::openRateAppInStore)
				.show()
			"pref_userConsent" -> {
				// Only starts loading; onConsentFormLoaded above shows the form once it is ready.
				consentForm.load()
			}
			else -> return super.onPreferenceTreeClick(preference)
		}
		return true
	}

	private fun updateUserConsentSummary() {
		val preference = findPreference<Preference>("pref_userConsent")
		// Only NON_PERSONALIZED gets its own text; any other status falls to the personalized
		// summary.
		preference?.summary = when (consentManager.consentStatus) {
			ConsentStatus.NON_PERSONALIZED -> getString(R.string.prefs_about_userConsent_summaryNonPersonalized)
			else -> getString(R.string.prefs_about_userConsent_summaryPersonalized)
		}
	}

	/**
	 * Shaped like DialogInterface.OnClickListener so it can be passed as a method reference; both
	 * arguments are unused.
	 */
	private fun openFeedbackFromDialog(dialog: DialogInterface, eventType: Int) {
		startActivity(SendFeedbackActivity.createIntent(requireContext()))
	}

	private fun openRateAppInStore(dialog: DialogInterface, eventType: Int) {
		// The rating URL comes from formatting a string resource with a fixed argument, then any
		// app that handles ACTION_VIEW opens it.
		val url = getString(R.string.prefs_about_rateApplication_data, "com.example.elverix")
		startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
	}

	companion object
}
