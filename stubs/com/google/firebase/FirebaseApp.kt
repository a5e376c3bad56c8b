// Stand-in for Firebase core (not served here): remembers the application context for the other Firebase stand-ins.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(internal val context: Context) {
    companion object {
        @Volatile
        private var default: FirebaseApp? = null

        /** Each call replaces the default app, so a new Application (a new test) gets its own context. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp =
            FirebaseApp(context.applicationContext ?: context).also { default = it }

        internal fun requireContext(): Context =
            checkNotNull(default) { "FirebaseApp.initializeApp(context) has not been called" }.context
    }
}
