/*
 * Opens Android system settings screens and help web pages through implicit intents, and reports
 * as a Boolean whether an activity was started. Every opener goes through safeStartActivity, which
 * starts the intent only when the package manager resolves a handler, and otherwise runs the
 * caller's fallback, here mostly a warning log. Web pages go through openWebPage first, which also
 * treats an exception while building or launching the view intent as a failure.
 */
package fr.weldavo.elverix.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import logging.Logger

object IntentUtils {
    fun openWebPage(context: Context, url: String, runIfFailed: () -> Unit = {}): Boolean {
        try {
            val uri = Uri.parse(url)
            return safeStartActivity(context, Intent(Intent.ACTION_VIEW, uri), runIfFailed)
        } catch (e: Exception) {
            Logger.error("Couldn't parse url %s", e, url)
            runIfFailed()
            return false
        }
    }

    fun safeStartActivity(
        context: Context,
        intent: Intent,
        runIfFailed: () -> Unit = {},
    ): Boolean {
        // A null result means no installed activity handles the intent, so the fallback runs
        // instead of calling startActivity.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            return true
        }
        runIfFailed()
        return false
    }

    fun createDevelopmentSettingsIntent(): Intent {
        return Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
    }

    fun createBatteryOptimizationIntent(): Intent {
        return Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
    }

    fun openOverlayPermission(context: Context): Boolean {
        // Only this opener adds FLAG_ACTIVITY_NEW_TASK, which Android requires when startActivity
        // is called from a non-Activity context.
        return safeStartActivity(context, createOverlayPermissionIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) {
            Logger.warn("Unable to open developer settings view")
        }
    }

    fun createOverlayPermissionIntent(context: Context) : Intent{
        // The package: URI scopes the overlay permission screen to this app's own entry.
        return Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
    }

    fun openDevTools(context: Context): Boolean {
        return safeStartActivity(context, createDevelopmentSettingsIntent()) {
            Logger.warn("Unable to open developer settings view")
        }
    }

    fun openDeviceInfo(context: Context): Boolean {
        return safeStartActivity(context, Intent(Settings.ACTION_DEVICE_INFO_SETTINGS)) {
            Logger.warn("Unable to open about view")
        }
    }

    fun openDevModeWebPage(context: Context): Boolean {
        // The fallback runs both when the URL fails to parse and when no browser resolves the view
        // intent.
        return openWebPage(context, "https://developer.android.com/studio/debug/dev-options#enable") {
            Logger.warn("Unable to open developer mode help web page")
        }
    }

    fun openChooseMockProviderWebPage(context: Context): Boolean {
        return openWebPage(context, "https://developer.android.com/studio/debug/dev-options#debugging") {
            Logger.warn("Unable to open mock provider selection help web page")
        }
    }

    fun openBatteryOptimization(context: Context): Boolean {
        return safeStartActivity(context, createBatteryOptimizationIntent()) {
            Logger.warn("Unable to open ignore battery optimization settings view")
        }
    }
}
