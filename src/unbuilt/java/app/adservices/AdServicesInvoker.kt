package app.adservices

import android.content.Context
import android.util.Log

object AdServicesInvoker {
    /**
     * Runs [manager] with [context]. When the adservices classes are missing
     * ([NoClassDefFoundError]), logs this under [tag] and returns null.
     *
     * @param context Context passed to [manager]
     * @param tag Log tag of the caller
     * @param manager Function to run
     * @return Result of [manager], or null if the adservices code was not found.
     */
    fun <T> invokeSafely(
        context: Context,
        tag: String,
        manager: (Context) -> T?,
    ): T? {
        // Only NoClassDefFoundError is caught; any other exception from manager reaches the
        // caller.
        return try {
            manager(context)
        } catch (e: NoClassDefFoundError) {
            Log.d(
                tag,
                "Unable to find adservices code, " +
                        "check manifest for uses-library tag, " +
                        "versionS=${AdServicesVersion.describe()}",
            )
            // Same value as a null result from manager, so callers cannot tell the two cases
            // apart.
            null
        }
    }
}
