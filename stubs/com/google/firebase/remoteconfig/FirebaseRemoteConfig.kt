// Stand-in for Firebase Remote Config (not served here): answers the defaults it is given, fetches nothing.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task

class FirebaseRemoteConfig private constructor() {
    private val values = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** Values are kept as strings, as Firebase does, and parsed by each getter. */
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        values.clear()
        defaults.forEach { (key, value) -> values[key] = value.toString() }
        return done(null)
    }

    fun setConfigSettingsAsync(@Suppress("UNUSED_PARAMETER") settings: FirebaseRemoteConfigSettings): Task<Void?> = done(null)

    /** There is no server: nothing is fetched, so nothing new is activated (false). */
    fun fetchAndActivate(): Task<Boolean> = done(false)

    /** "1", "true", "t", "yes", "y", "on" (any case) are true; anything else, or an unknown key, is false. */
    fun getBoolean(key: String): Boolean = values[key]?.lowercase() in TRUE_VALUES

    fun getString(key: String): String = values[key] ?: ""

    /** A value that is not a whole number, or an unknown key, gives 0. */
    fun getLong(key: String): Long = values[key]?.trim()?.toLongOrNull() ?: 0L

    /** A value that is not a number, or an unknown key, gives 0.0. */
    fun getDouble(key: String): Double = values[key]?.trim()?.toDoubleOrNull() ?: 0.0

    private fun <T> done(result: T): Task<T> = Task<T>().also { it.finish(result) }

    companion object {
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
