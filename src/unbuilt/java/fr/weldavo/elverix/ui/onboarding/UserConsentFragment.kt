package fr.weldavo.elverix.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.ads.consent.ConsentStatus
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons

import consent.ConsentManager
import databinding.UserConsentBinding
import fr.weldavo.elverix.R
import onboarding.OnboardingFragment

import org.koin.android.ext.android.inject

class UserConsentFragment : OnboardingFragment() {
    private val consentManager by inject<ConsentManager>()
    /**
     * Null before onCreateView; setProgressVisible relies on this to do nothing when called early.
     */
    private var binding: UserConsentBinding? = null
    private var consentGiven = false

    override fun getPrimaryColorRes(): Int = R.color.primaryColor

    override fun getPrimaryDarkColorRes(): Int = R.color.primaryDarkColor

    /**
     * Next is allowed once consent was given in this session or the stored status is already
     * known, so a returning user who answered before is not blocked.
     */
    override fun isNextAllowed() = consentGiven || consentManager.getStatus() != ConsentStatus.UNKNOWN

    override fun getErrorMessage() = getString(R.string.onboarding_userConsent_error_mustAnswerConsent)

    fun setProgressVisible(visible: Boolean) {
        // Ignored until the view has been created
        binding?.progress?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Only unlocks isNextAllowed; nothing here records or persists the answer.
     */
    fun setConsentGiven(consent: Boolean) {
        consentGiven = consent
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = UserConsentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is set in onCreateView, which always runs before this, so the non-null
        // assertion holds here.
        with(binding!!) {
            title.text = getString(R.string.onboarding_userConsent_title)
            content.text = getString(R.string.onboarding_userConsent_content)
            icon.setImageDrawable(
                IconDrawable(context, FontAwesomeIcons.fa_lock).colorRes(R.color.white)
            )
        }
    }
}
