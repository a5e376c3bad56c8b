/*
 * An onboarding page that asks for ad consent: once its view exists it fills a title, a text and a
 * lock icon. Other code pushes in progress visibility, the consent answer and a form error flag.
 * The page reads those flags only in isNextAllowed, which decides whether the pager may move on.
 */
package pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.ads.consent.ConsentStatus
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons

import ads.AdManager
import app.databinding.OnboardingGenericBinding
import base.OnboardingPageFragment
import fr.weldavo.elverix.R

import org.koin.android.ext.android.inject

class ConsentPageFragment : OnboardingPageFragment() {
    private val consentManager by inject<AdManager>()
    private var binding: OnboardingGenericBinding? = null
    private var consentGiven = false
    private var consentError = false

    override fun getPrimaryColor(): Int = R.color.primaryColor

    override fun getPrimaryDarkColor(): Int = R.color.primaryDarkColor

    /**
     * Any one condition is enough, so a status other than UNKNOWN lets the user pass even if
     * neither flag was set on this page.
     */
    override fun isNextAllowed() = consentGiven || consentError || consentManager.consentStatus != ConsentStatus.UNKNOWN

    override fun getTermsErrorMessage() = getString(R.string.onboarding_userConsent_error_mustAnswerConsent)

    fun setProgressVisible(visible: Boolean) {
        // Ignored until the view has been created
        binding?.progressBar?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setConsentGiven(consent: Boolean) {
        consentGiven = consent
    }

    /**
     * The form could not be shown: the user may go on without answering.
     */
    fun setConsentError(error: Boolean) {
        consentError = error
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = OnboardingGenericBinding.inflate(inflater, container, false)
        // binding is set here, before onViewCreated runs, which is why onViewCreated can assert it
        // is non-null.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding!!) {
            titleText.text = getString(R.string.onboarding_userConsent_title)
            descriptionText.text = getString(R.string.onboarding_userConsent_content)
            imageView.setImageDrawable(
                IconDrawable(context, FontAwesomeIcons.fa_lock).colorRes(R.color.white)
            )
        }
    }
}
