/*
 * Shows a checklist of the device settings that mocking needs, each step with buttons that open
 * the matching settings or help screen. The steps don't report back: onResume re-reads the
 * settings each time the user returns and recolours the check icons. The start button is enabled
 * only while mock location is on; it starts playback of the simulation id that createIntent put in
 * the intent and closes the screen. needsConfiguration answers true when the mocker built for the
 * provider type reports itself unavailable.
 */
package fr.weldavo.elverix.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.widget.ImageView
import ads.AdManager
import app.databinding.ConfigureMockSettingsActivityBinding
import app.mocking.LocationMocker
import app.ui.ToolbarActivity
import app.util.DeviceSettings
import app.util.SettingsLauncher
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.EntypoIcons
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.simulation.SimulationService
import fr.weldavo.elverix.domain.settings.ProviderType
import org.koin.android.ext.android.inject

/**
 * Guides the user through the device settings that mock locations need (developer options, this
 * app as the mock location app, and optionally no battery optimization), then starts the
 * simulation.
 */
class ConfigureMockSettingsActivity : ToolbarActivity() {

    companion object {
        /**
         * Written by createIntent and read by the start button; both must use this same key.
         */
        private const val EXTRA_SIMULATION_ID = "simulationId"

        /**
         * True when the provider type cannot mock locations with the device's current settings.
         */
        fun needsConfiguration(context: Context, providerType: ProviderType): Boolean =
            !LocationMocker.create(context, providerType).isAvailable

        /**
         * The start button reads this extra back with a default of 0L, so an intent built without
         * it passes id 0 to startPlay.
         */
        fun createIntent(context: Context, simulationId: Long): Intent =
            Intent(context, ConfigureMockSettingsActivity::class.java).putExtra(EXTRA_SIMULATION_ID, simulationId)
    }

    private val adManager: AdManager by inject()

    private lateinit var binding: ConfigureMockSettingsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ConfigureMockSettingsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setBackNavigationEnabled(true)
        setTitle(R.string.configureMockSettings_title)
        adManager.loadAd(this, binding.adView)

        // These buttons only launch other screens; what the user changes there is picked up by
        // onResume, not by a result callback.
        binding.step1ButtonOpen.setOnClickListener { SettingsLauncher.openDeviceInfo(this) }
        binding.step1ButtonHelp.setOnClickListener { SettingsLauncher.openDeveloperModeHelp(this) }
        binding.step2ButtonOpen.setOnClickListener { SettingsLauncher.openDeveloperSettings(this) }
        binding.step2ButtonHelp.setOnClickListener { SettingsLauncher.openMockProviderHelp(this) }
        binding.step3ButtonOpen.setOnClickListener { SettingsLauncher.openBatteryOptimizationSettings(this) }
        binding.finalStepButtonStart.setOnClickListener {
            // The screen is finished right after starting, so going back does not return to the
            // checklist.
            SimulationService.startPlay(this, intent.getLongExtra(EXTRA_SIMULATION_ID, 0L), "configureMockSettings")
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The user comes back from the settings: show what is done now.
        val developerOptions = DeviceSettings.isDeveloperOptionsEnabled(this)
        val mockLocation = DeviceSettings.isMockLocationEnabled(this)
        showDone(binding.step1Icon, developerOptions)
        showDone(binding.step2Icon, mockLocation)
        // isIgnoringBatteryOptimizations exists only from API 23, so the version test must come
        // first; below it the step is hidden without checking. The step also hides once the app is
        // exempt.
        binding.step3Group.visibility =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !getSystemService(PowerManager::class.java)!!.isIgnoringBatteryOptimizations(packageName)
            ) View.VISIBLE else View.GONE
        // Only mock location gates the final step; the developer options and battery steps don't
        // enable or block the start button.
        showDone(binding.finalStepIcon, mockLocation)
        binding.finalStepButtonStart.isEnabled = mockLocation
    }

    /**
     * Every step uses the same check glyph; only its colour tells done (successColor) from not
     * done (divider).
     */
    private fun showDone(icon: ImageView, done: Boolean) {
        icon.setImageDrawable(
            IconDrawable(this, EntypoIcons.entypo_check)
                .colorRes(if (done) R.color.successColor else R.color.divider)
                .sizeRes(R.dimen.fab_iconSize)
        )
    }
}
