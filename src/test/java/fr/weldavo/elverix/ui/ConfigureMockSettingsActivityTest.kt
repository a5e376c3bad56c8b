/*
 * Checks that the mock-location setup screen holds back the simulation until the mock-location
 * app-op is allowed for this app. With the op errored, needsConfiguration is true for BOTH but
 * false for NONE, and the start button is disabled. After the op is allowed and the activity goes
 * through pause and resume, a click starts SimulationService with the id from the intent, and the
 * screen finishes.
 */
package fr.weldavo.elverix.ui

import android.app.AppOpsManager
import android.os.Process
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.simulation.CheckedAppOps
import fr.weldavo.elverix.core.simulation.SimulationService
import fr.weldavo.elverix.domain.settings.ProviderType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.widget.Button

@Config(shadows = [CheckedAppOps::class])
class ConfigureMockSettingsActivityTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sets the op on the AppOpsManager shadow for this app's own uid and package, as choosing a
     * mock-location app in the developer options would.
     */
    private fun allowMockLocations(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.packageName, mode)

    @Test
    fun startsTheSimulationOnceElverixIsTheMockLocationApp() {
        allowMockLocations(AppOpsManager.MODE_ERRORED)
        assertTrue(ConfigureMockSettingsActivity.needsConfiguration(app, ProviderType.BOTH))
        assertFalse(ConfigureMockSettingsActivity.needsConfiguration(app, ProviderType.NONE))
        val controller = Robolectric.buildActivity(ConfigureMockSettingsActivity::class.java,
            ConfigureMockSettingsActivity.createIntent(app, 7)).setup()
        val start = controller.get().findViewById<Button>(R.id.finalStepButtonStart)!!
        assertFalse(start.isEnabled)

        // back from the developer options with Elverix chosen
        allowMockLocations(AppOpsManager.MODE_ALLOWED)
        assertFalse(ConfigureMockSettingsActivity.needsConfiguration(app, ProviderType.LOCATION_MANAGER))
        // Pause then resume stands in for coming back from the settings screen. This is the point
        // at which the test expects the op to be read again.
        controller.pause().resume()
        start.performClick()
        val play = shadowOf(app).nextStartedService
        // Intents are compared through toUri(0) because Intent has no value equality; both the id
        // 7 and the origin string must match.
        assertEquals(SimulationService.playIntent(app, 7, "configureMockSettings").toUri(0), play.toUri(0))
        assertTrue(controller.get().isFinishing)
    }
}
