/*
 * A terms-of-use onboarding page: once its view exists it fills the title, text, checkbox label
 * and a document icon, and it lets the user go on only while the checkbox is ticked.
 */
package pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.OnboardingTermsBinding
import base.OnboardingPageFragment
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import fr.weldavo.elverix.R

/**
 * The terms of use, which must be accepted before going further.
 */
class TermsPageFragment : OnboardingPageFragment() {

    private var binding: OnboardingTermsBinding? = null

    /**
     * Before the view is created the binding is null, so the comparison with true gives false and
     * the page blocks going on.
     */
    override fun isNextAllowed() = binding?.checkBox?.isChecked == true

    override fun getPrimaryColor(): Int = R.color.primaryColor

    override fun getPrimaryDarkColor(): Int = R.color.primaryDarkColor

    override fun getTermsErrorMessage() = getString(R.string.onboarding_terms_error_mustAcceptTerms)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = OnboardingTermsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding set in onCreateView is read here, since onViewCreated follows it in the
        // fragment lifecycle.
        with(binding!!) {
            titleText.text = getString(R.string.onboarding_terms_title)
            descriptionText.text = getString(R.string.onboarding_terms_content)
            checkBox.text = getString(R.string.onboarding_terms_accept)
            imageView.setImageDrawable(IconDrawable(context, FontAwesomeIcons.fa_file_text).colorRes(R.color.white))
        }
    }
}
