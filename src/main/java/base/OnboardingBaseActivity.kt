/*
 * Runs an onboarding flow over pages that a subclass adds, shown in a ViewPager with back, next
 * and an optional action button. onCreate must run before addPage, because addPage uses the pager.
 * Every page change goes through showPage, which recolours the screen, hides the error and sets up
 * the buttons. Next checks the page's permissions and its own consent before moving, a permission
 * result can move forward by itself, and after the last page the subclass is told and the activity
 * finishes.
 */
package base

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import fr.weldavo.elverix.R
import parallax.Parallax

/**
 * Shows pages one after the other, with back and next buttons, and the page's action if it has
 * one. Next stays on a page that is missing a needed permission or that refuses to go further;
 * the last page's next finishes the onboarding.
 */
abstract class OnboardingBaseActivity : AppCompatActivity() {

    /**
     * The list order is the page order, and the adapter reads this list directly.
     */
    private val pages = mutableListOf<OnboardingPageFragment>()
    /**
     * Keyed by page instance; a page with no entry shows no action button.
     */
    private val actions = mutableMapOf<OnboardingPageFragment, PageAction>()
    /**
     * Holds the pages whose optional permissions have already been asked once.
     */
    private val permissionsAsked = mutableSetOf<OnboardingPageFragment>()
    private lateinit var pager: ViewPager
    private lateinit var errorText: TextView
    private lateinit var actionButton: Button
    private lateinit var backButton: Button
    private lateinit var nextButton: Button

    abstract fun onOnboardingFinished()

    fun addPage(page: OnboardingPageFragment) {
        pages.add(page)
        // Tells the pager about the new page, then refreshes the current page, since an earlier
        // last page now needs next instead of finish.
        pager.adapter?.notifyDataSetChanged()
        showPage(pager.currentItem)
    }

    fun addPageWithAction(page: OnboardingPageFragment, action: PageAction) {
        // The action is stored before addPage, so showPage finds it.
        actions[page] = action
        addPage(page)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding_activity)
        pager = findViewById<ViewPager>(R.id.onboardingPager)!!
        errorText = findViewById<TextView>(R.id.onboardingErrorText)!!
        actionButton = findViewById<Button>(R.id.onboardingActionButton)!!
        backButton = findViewById<Button>(R.id.onboardingBackButton)!!
        nextButton = findViewById<Button>(R.id.onboardingNextButton)!!
        // The adapter hands back the page instances themselves, and only the current page is
        // resumed.
        pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = pages[position]
            override fun getCount() = pages.size
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Pages whose view is a Parallax receive the swipe fraction between the current page
            // and the next one.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                (pages.getOrNull(position)?.view as? Parallax)?.setOffset(positionOffset)
            }

            override fun onPageSelected(position: Int) = showPage(position)
        })
        // showPage hides this button on the first page.
        backButton.setOnClickListener { pager.currentItem = pager.currentItem - 1 }
        nextButton.setOnClickListener { onNext() }
    }

    /**
     * The checks run in order. A missing needed permission is requested again and the error shows.
     * A page that refuses shows the error. Missing optional permissions are asked once and stop
     * there. Only after all of these does goNext run.
     */
    private fun onNext() {
        val page = pages.getOrNull(pager.currentItem) ?: return
        if (page.hasMissingNeededPermission()) {
            page.requestMissingPermissions()
            showError(page.getTermsErrorMessage())
            return
        }
        if (!page.isNextAllowed()) {
            showError(page.getTermsErrorMessage())
            return
        }
        // add returns true only the first time, so a second press with optional permissions still
        // missing moves on.
        if (page.hasAnyMissingPermission() && permissionsAsked.add(page)) {
            page.requestMissingPermissions()
            return
        }
        goNext()
    }

    private fun goNext() {
        // Before the last page, the pager moves forward one page; on the last page, the subclass
        // is told and the activity closes.
        if (pager.currentItem < pages.size - 1) {
            pager.currentItem = pager.currentItem + 1
        } else {
            onOnboardingFinished()
            finish()
        }
    }

    /**
     * Every permission result re-checks the current page, whatever the requestCode, so granting
     * from the dialog moves on without another press.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val page = pages.getOrNull(pager.currentItem) ?: return
        // Only needed permissions block here, so a denied optional permission still lets the flow
        // advance.
        if (!page.hasMissingNeededPermission() && page.isNextAllowed()) {
            goNext()
        }
    }

    private fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
    }

    private fun showPage(position: Int) {
        // A position with no page, such as before any page is added, changes nothing.
        val page = pages.getOrNull(position) ?: return
        errorText.visibility = View.GONE
        // The page supplies colour resource ids, which are resolved against the activity's theme.
        findViewById<View>(R.id.onboardingRoot)!!.setBackgroundColor(ResourcesCompat.getColor(resources, page.getPrimaryColor(), theme))
        window.statusBarColor = ResourcesCompat.getColor(resources, page.getPrimaryDarkColor(), theme)
        backButton.visibility = if (position > 0) View.VISIBLE else View.INVISIBLE
        // The last page shows finish; with a single page, that is position 0.
        nextButton.setText(if (position == pages.size - 1) R.string.onboarding_finish else R.string.onboarding_next)
        val action = actions[page]
        actionButton.visibility = if (action != null) View.VISIBLE else View.GONE
        actionButton.text = action?.text
        // With no action, the listener is cleared and the button is hidden, so a listener left
        // from another page cannot fire.
        actionButton.setOnClickListener(action?.listener)
    }
}
