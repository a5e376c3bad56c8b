// Stand-in for Crashlytics' internal FileStore (not served here): lists session folders under the app's files dir, which this stand-in Crashlytics never writes.
package com.google.firebase.crashlytics.internal.persistence

import android.content.Context
import java.io.File

class FileStore(context: Context) {
    private val sessionsDir = File(context.filesDir, "crashlytics/open-sessions")

    /** Names of the session folders present, sorted; empty when there are none. */
    val allOpenSessionIds: List<String>
        get() = sessionsDir.listFiles()?.filter { it.isDirectory }?.map { it.name }?.sorted() ?: emptyList()

    fun getSessionFile(sessionId: String, filename: String): File = File(File(sessionsDir, sessionId), filename)
}
