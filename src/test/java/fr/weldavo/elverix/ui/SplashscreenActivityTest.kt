/*
 * Checks the splash screen's routing. On a fresh install it finishes into onboarding, and once the
 * onboarding-displayed preference is set, it finishes into the simulations list.
 */
package fr.weldavo.elverix.ui

import app.preferences.Preferences
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.ui.onboarding.OnboardingActivity
import fr.weldavo.elverix.ui.simulations.SimulationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashscreenActivityTest : AppTest() {

    /**
     * Each call builds a new splash and drains its pending work. It returns the class name of the
     * started activity, or null when none was started.
     */
    private fun nextScreen(): String? {
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        idle()
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun opensOnboardingOnFreshInstallThenTheList() {
        assertEquals(OnboardingActivity::class.java.name, nextScreen())
        get<Preferences>(Preferences::class.java).setOnboardingDisplayed()
        assertEquals(SimulationsActivity::class.java.name, nextScreen())
    }
}
