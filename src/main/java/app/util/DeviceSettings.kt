/*
 * Answers questions about device settings and copies text to the clipboard. The mock-location
 * check reads an app op for this app's own uid and package, the developer-options check reads a
 * system setting, and every method uses only the passed Context.
 */
package app.util

import android.app.AppOpsManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat.getSystemService
import app.logging.Logger

object DeviceSettings {

    /**
     * Reports true only when the mock-location app op is MODE_ALLOWED for this app. On API 29 (Q)
     * and later it uses unsafeCheckOp, and on older levels it uses the deprecated checkOp.
     */
    fun isMockLocationEnabled(context: Context): Boolean {
        val apiLevel = Build.VERSION.SDK_INT
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appOpMode: Int
        try {
            appOpMode = if (apiLevel >= Build.VERSION_CODES.Q) {
                appOpsManager.unsafeCheckOp(
                    /* op = */ AppOpsManager.OPSTR_MOCK_LOCATION,
                    /* uid = */ android.os.Process.myUid(),
                    /* packageName = */ context.packageName,
                )
            } else {
                @Suppress("DEPRECATION")
                appOpsManager.checkOp(
                    /* op = */ AppOpsManager.OPSTR_MOCK_LOCATION,
                    /* uid = */ android.os.Process.myUid(),
                    /* packageName = */ context.packageName,
                )
            }
            return appOpMode == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            // Any failure, such as an unknown op, is logged as fatal and counts as not enabled.
            Logger.fatal("Unable to check if mock provider is enabled", e)
            return false
        }
    }

    /**
     * A missing setting falls back to 0, so it reads as disabled; any non-zero value counts as
     * enabled.
     */
    fun isDeveloperOptionsEnabled(context: Context): Boolean {
        return Settings.Secure.getInt(
            /* resolver = */ context.applicationContext.contentResolver,
            /* name = */ Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
            /* def = */ 0,
        ) != 0
    }

    /**
     * If no ClipboardManager is available, the copy is silently skipped.
     */
    fun copyToClipboard(context: Context, label: String, text: String) {
        val clipboard = getSystemService(context, ClipboardManager::class.java)
        clipboard?.setPrimaryClip(ClipData.newPlainText(label, text))
    }
}
