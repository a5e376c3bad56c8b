/*
 * Walks the onboarding pager page by page with the Next button. The terms and ads pages hold the
 * user until they are answered. The location page, once its permission request is answered, ends
 * onboarding and opens the simulations list. Each step builds on the one before, since the pager
 * only advances when the current page lets it.
 */
package fr.weldavo.elverix.ui.onboarding

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.preferences.Preferences
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import fr.weldavo.elverix.ui.simulations.SimulationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class OnboardingActivityTest : AppTest() {

    @Test
    fun termsAndAdsMustBeAnsweredThenTheListOpens() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.onboardingPager)!!
        val next = activity.findViewById<View>(R.id.onboardingNextButton)!!
        val error = activity.findViewById<TextView>(R.id.onboardingErrorText)!!

        // The first page has no condition, so one click moves to page 1.
        next.performClick()
        assertEquals(1, pager.currentItem)

        // the terms page keeps the user until the terms are accepted
        next.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(activity.getString(R.string.onboarding_terms_error_mustAcceptTerms), error.text.toString())
        activity.findViewById<CheckBox>(R.id.checkBox)!!.performClick()
        next.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(View.GONE, error.visibility)

        // the ads page keeps the user until the consent form is answered
        next.performClick()
        assertEquals(2, pager.currentItem)
        activity.findViewById<View>(R.id.onboardingActionButton)!!.performClick()
        idle()
        // The action button opens the consent dialog. Picking its second item answers it, after
        // which Next lets the user through.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        next.performClick()
        assertEquals(3, pager.currentItem)

        // the location page asks for the permission once, then finishes
        next.performClick()
        assertFalse(activity.isFinishing)
        val requested = shadowOf(activity).lastRequestedPermission
        assertTrue(requested.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Robolectric does not deliver the permission result by itself. The test grants every
        // requested permission and calls onRequestPermissionsResult with all of them granted.
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(*requested.requestedPermissions)
        activity.onRequestPermissionsResult(requested.requestCode, requested.requestedPermissions,
            IntArray(requested.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        assertTrue(activity.isFinishing)
        assertEquals(SimulationsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Finishing also records that onboarding should not show again.
        assertFalse(get<Preferences>(Preferences::class.java).shouldDisplayOnboarding())
    }
}
