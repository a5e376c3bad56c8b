/*
 * Builds a four-page onboarding flow (welcome, terms, ad consent, location permission) and, when
 * the base activity reports the flow finished, records that onboarding was shown and opens the
 * simulations screen. onCreate creates the consent form through the injected ad manager before
 * adding the pages. If that creation throws, the consent page is marked as errored so the step can
 * be skipped. The consent page's action marks consent given and loads the form, whose listener
 * shows it once loaded, updates the consent page when it closes and shows an alert on error.
 */
package fr.weldavo.elverix.ui.onboarding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.analytics.AnalyticsTracker
import app.preferences.Preferences
import base.OnboardingBaseActivity
import base.PageAction
import pages.ConsentPageFragment
import pages.TermsPageFragment
import app.util.HelpNavigator
import app.logging.Logger
import ads.AdManager
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentStatus
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import fr.weldavo.elverix.R
import fr.weldavo.elverix.ui.simulations.SimulationsActivity
import org.koin.android.ext.android.inject

class OnboardingActivity : OnboardingBaseActivity() {
	companion object {
		fun createIntent(context: Context): Intent {
			return Intent(context, OnboardingActivity::class.java)
		}
	}

	private val settings: Preferences by inject()
	private val consentManager: AdManager by inject()
	private val tracking: AnalyticsTracker by inject()
	lateinit var consentForm: ConsentForm
	private val consentFragment = ConsentPageFragment()

	private fun createConsentForm(context: Context): ConsentForm {
		return consentManager.createConsentForm(context, object: ConsentFormListener() {
			override fun onConsentFormLoaded() {
				// Consent form loaded successfully.
				if(!isFinishing && !isChangingConfigurations) {
					consentForm.show()
				}
			}

			override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
				// Any non-null status other than UNKNOWN counts as given, so PERSONALIZED or
				// NON_PERSONALIZED give true, while null or UNKNOWN give false and override the
				// true set in onConsentClick.
				consentFragment.setConsentGiven(consentStatus != null && consentStatus != ConsentStatus.UNKNOWN)
			}

			override fun onConsentFormError(errorDescription: String?) {
				// The page is marked errored before the lifecycle check, so the error is recorded
				// even when no dialog can be shown.
				consentFragment.setConsentError(true)
				if(!isFinishing && !isChangingConfigurations){
					AlertDialog.Builder(this@OnboardingActivity)
						.setTitle(R.string.onboarding_userConsent_error_cantDisplayConsentForm_title)
						.setMessage(R.string.onboarding_userConsent_error_cantDisplayConsentForm_text)
						.setPositiveButton(R.string.ok) { di, _ -> di.dismiss() }
						.show()
				}
			}
		})
	}

	private fun showFullTerms(view: View) {
		HelpNavigator.openTerms(this)
	}

	private fun onConsentClick(view: View) {
		// Consent is marked given before the form has loaded; onConsentFormClosed later replaces
		// it with the real outcome.
		if(consentFragment.isAdded) {
			consentFragment.setConsentGiven(true)
		}

		// consentForm stays uninitialized when createConsentForm threw in onCreate, and reading it
		// then would throw UninitializedPropertyAccessException.
		if(::consentForm.isInitialized) {
			consentForm.load()
		}
	}

	override fun onOnboardingFinished() {
		// The flag is saved before starting the next screen.
		settings.setOnboardingDisplayed()
		startActivity(SimulationsActivity.createIntent(this))
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		try {
			consentForm = createConsentForm(this)
		} catch (e: Exception) {
			Logger.error("Couldn't init consent form. Allow skipping this step", e)
			tracking.logConsentFormFailed()
			consentFragment.setConsentError(true)
		}

		// No permission arrays are passed, so this page always reports no missing permissions.
		addPage(PermissionPageFragment.newInstance(
			FontAwesomeIcons.fa_map,
			getString(R.string.onboarding_welcome_title),
			getString(R.string.onboarding_welcome_content)
		))

		addPageWithAction(
			TermsPageFragment(),
			PageAction(View.OnClickListener { showFullTerms(it) }, getString(R.string.onboarding_terms_displayFull))
		)

		addPageWithAction(
			consentFragment,
			PageAction(View.OnClickListener { onConsentClick(it) }, getString(R.string.onboarding_userConsent_consentForm))
		)

		// Location is passed only as a possible permission, so a refusal never counts as a missing
		// needed permission, but requestMissingPermissions still asks for it.
		addPage(
			PermissionPageFragment.newInstance(
				FontAwesomeIcons.fa_map_marker,
				getString(R.string.onboarding_locationPermission_title),
				getString(R.string.onboarding_locationPermission_content),
				emptyArray(),
				arrayOf(
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
				)
			)
		)
	}
}
