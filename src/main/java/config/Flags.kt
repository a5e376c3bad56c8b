package config

/**
 * Build switches.
 */
object Flags {
    /** Crash reports and their custom keys go to Crashlytics. */
    const val crashReporting = false
}
