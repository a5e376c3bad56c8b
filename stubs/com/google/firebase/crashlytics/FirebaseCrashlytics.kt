// Stand-in for Firebase Crashlytics (not served here): keeps logs, exceptions, keys and the user id in memory; sends nothing.
package com.google.firebase.crashlytics

import java.util.Collections

class FirebaseCrashlytics private constructor() {
    val logs: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val recordedExceptions: MutableList<Throwable> = Collections.synchronizedList(mutableListOf())
    val customKeys: MutableMap<String, Any> = Collections.synchronizedMap(linkedMapOf())

    @Volatile
    var userId: String? = null
        private set

    /** Only remembered: nothing is ever sent. */
    @Volatile
    var collectionEnabled: Boolean = true
        private set

    fun log(message: String) {
        logs.add(message)
    }

    fun recordException(throwable: Throwable) {
        recordedExceptions.add(throwable)
    }

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun setCustomKey(key: String, value: Int) {
        customKeys[key] = value
    }

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    fun setCustomKey(key: String, value: Boolean) {
        customKeys[key] = value
    }

    fun setUserId(id: String) {
        userId = id
    }

    /** There is nowhere to send reports to. */
    fun sendUnsentReports() {}

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
