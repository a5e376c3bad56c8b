/*
 * Writes each Timber log line to Crashlytics as a breadcrumb prefixed with a priority label,
 * ignoring the tag. Any attached throwable is also recorded as a non-fatal exception.
 */
package app.logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {

    // Maps a numeric log priority to its label
    private fun priorityLabel(priority: Int) =
        when (priority) {
            // Verbose is labelled TRACE, and unlisted priorities such as Log.ASSERT get an empty
            // label.
            Log.VERBOSE -> "TRACE"
            Log.DEBUG -> "DEBUG"
            Log.INFO -> "INFO"
            Log.WARN -> "WARN"
            Log.ERROR -> "ERROR"
            else -> ""
        }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        FirebaseCrashlytics.getInstance()
            .log(String.format("%s: %s", priorityLabel(priority), message))

        if (t != null) {
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }
}
