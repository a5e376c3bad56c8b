package app.importer

import android.util.Log

object DebugFlags {
    /**
     * Tags over 23 characters make isLoggable throw before Android 8.
     */
    private const val TAG = "ElverixImport"

    /**
     * On when the import tag is loggable at debug level (`adb shell setprop log.tag.ElverixImport DEBUG`).
     */
    fun isEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)
}
