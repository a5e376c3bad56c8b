/*
 * Clicks the About screen's items by their visible titles and checks what each opens:
 * remote-config URLs, the feedback and changelog screens, the rate dialog's buttons, and the
 * consent choice written back as a summary. findText searches the decor view for a TextView with
 * exactly the given text. click() climbs from that TextView to the nearest clickable row, and
 * started() takes the next intent from the activity shadow.
 */
package fr.weldavo.elverix.ui.about

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import config.AppRemoteConfig
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AboutActivityTest : AppTest() {

    /**
     * The activity is lazy, so it is built the first time a test touches it rather than when the
     * test class is constructed.
     */
    private val activity by lazy { Robolectric.buildActivity(AboutActivity::class.java).setup().get() }

    /**
     * Depth first, in child order. The first exact match wins, so formatted strings must be built
     * with the same arguments the screen uses.
     */
    private fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun click(title: Int) {
        var view: View = findText(activity.window.decorView, activity.getString(title))!!
        // The title text itself is usually not clickable, so the loop walks up to its clickable
        // row. If nothing up to the decor view is clickable, the cast of the root's parent throws.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        idle()
    }

    /**
     * Each call takes the next queued intent off the shadow, so checks must follow the clicks in
     * the same order.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * Opens the rate dialog again each time and presses the given button on the dialog that was
     * just shown.
     */
    private fun answerRateDialog(button: Int) {
        click(R.string.prefs_about_rateApplication_title)
        latestDialog().getButton(button).performClick()
        idle()
    }

    @Test
    fun eachItemOpensWhatItNames() {
        // Read once so the privacy, terms and app-name checks can build their expected URLs from
        // the same base.
        val site = AppRemoteConfig.elverixSiteUrl

        click(R.string.prefs_about_issueTracker_title)
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(AppRemoteConfig.issueTrackerUrl, it.dataString)
        }
        click(R.string.prefs_about_sendFeedback_title)
        assertEquals(SendFeedbackActivity::class.java.name, started().component!!.className)
        click(R.string.prefs_about_privacyPolicy_title)
        assertEquals("$site/privacy-policy.html", started().dataString)
        click(R.string.prefs_about_termsAndConditions_title)
        assertEquals("$site/terms-and-conditions.html", started().dataString)
        click(R.string.changelog_title)
        assertEquals(ChangelogActivity::class.java.name, started().component!!.className)
        click(R.string.app_name)
        assertEquals(site, started().dataString)
        assertNotNull(findText(activity.window.decorView, activity.getString(R.string.prefs_about_version_summary, "3.8.2")))

        // the rate dialog: help opens the feedback form, continue the store page
        answerRateDialog(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(SendFeedbackActivity::class.java.name, started().component!!.className)
        answerRateDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.example.elverix", started().dataString)

        // the consent form is shown and its answer becomes the summary
        click(R.string.prefs_about_userConsent_title)
        // Picks the item at list position 1 of the consent dialog. The test expects this choice to
        // turn the item's summary into the non-personalized text.
        shadowOf(latestDialog()).clickOnItem(1)
        idle()
        assertNotNull(findText(activity.window.decorView, activity.getString(R.string.prefs_about_userConsent_summaryNonPersonalized)))
    }
}
