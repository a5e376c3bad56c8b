// Stand-in for Firebase Analytics (not served here): keeps logged events and user properties in memory.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.Collections

class FirebaseAnalytics private constructor() {
    /** Each logged event, oldest first: its name and a copy of its parameters. */
    val loggedEvents: MutableList<Pair<String, Bundle>> = Collections.synchronizedList(mutableListOf())

    /** User properties by name; setting one to null removes it. */
    val userProperties: MutableMap<String, String> = Collections.synchronizedMap(linkedMapOf())

    fun logEvent(name: String, params: Bundle?) {
        loggedEvents.add(name to (params?.let { Bundle(it) } ?: Bundle()))
    }

    fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
    }

    object Event {
        const val SEARCH = "search"
    }

    object Param {
        const val CONTENT_TYPE = "content_type"
        const val SEARCH_TERM = "search_term"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): FirebaseAnalytics = instance
    }
}
