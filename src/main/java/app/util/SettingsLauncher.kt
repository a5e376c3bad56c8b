/*
 * Opens system settings screens and developer help pages through intents and reports whether an
 * activity was started. Every opener goes through launchOrFallback, which starts the intent only
 * if some activity resolves it and otherwise runs a callback that logs a warning. openUrl adds an
 * outer catch, so building or launching a VIEW intent yields false instead of throwing. The intent
 * properties create a new Intent on each access, so callers can change one without affecting later
 * calls.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.logging.Logger

object SettingsLauncher {
    private fun logBatteryOptimizationError() {
        Logger.warn("Unable to open ignore battery optimization settings view")
    }

    private fun logMockProviderError() {
        Logger.warn("Unable to open mock provider selection help web page")
    }

    private fun logDeveloperModeError() {
        Logger.warn("Unable to open developer mode help web page")
    }

    private fun logDeveloperSettingsError() {
        Logger.warn("Unable to open developer settings view")
    }

    private fun logAboutError() {
        Logger.warn("Unable to open about view")
    }

    private fun logOverlayError() {
        Logger.warn("Unable to open developer settings view")
    }

    val batteryOptimizationIntent: Intent
        get() = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)

    val developerSettingsIntent: Intent
        get() = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)

    fun getOverlayPermissionIntent(context: Context): Intent {
        // The package: URI points the settings screen at this app's own overlay permission.
        val uri = Uri.parse("package:" + context.packageName)
        return Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
    }

    fun openBatteryOptimizationSettings(context: Context): Boolean {
        val intent = batteryOptimizationIntent
        return launchOrFallback(context, intent) { logBatteryOptimizationError() }
    }

    fun openMockProviderHelp(context: Context): Boolean {
        val url = "https://developer.android.com/studio/debug/dev-options#debugging"
        return openUrl(context, url) { logMockProviderError() }
    }

    fun openDeveloperModeHelp(context: Context): Boolean {
        val url = "https://developer.android.com/studio/debug/dev-options#enable"
        return openUrl(context, url) { logDeveloperModeError() }
    }

    fun openDeveloperSettings(context: Context): Boolean {
        return launchOrFallback(context, developerSettingsIntent) { logDeveloperSettingsError() }
    }

    fun openDeviceInfo(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_DEVICE_INFO_SETTINGS)
        return launchOrFallback(context, intent) { logAboutError() }
    }

    fun openOverlaySettings(context: Context): Boolean {
        val intent = getOverlayPermissionIntent(context)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return launchOrFallback(context, intent) { logOverlayError() }
    }

    fun openUrl(context: Context, url: String, runIfFailed: () -> Unit): Boolean {
        // The try also covers launchOrFallback, so any exception while parsing or starting runs
        // the callback, is logged, and returns false.
        return try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            launchOrFallback(context, intent, runIfFailed)
        } catch (e: Exception) {
            Logger.error("Couldn't parse url %s", e, url)
            runIfFailed()
            false
        }
    }

    fun launchOrFallback(context: Context, intent: Intent, runIfFailed: () -> Unit): Boolean {
        // resolveActivity returns null when no installed activity handles the intent, so
        // startActivity is called only when it has a target.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            return true
        } else {
            runIfFailed()
            return false
        }
    }
}
