// Stand-in for a Firebase Cloud Storage upload (not served here): a task already finished when handed out, with one progress report.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task

class UploadTask internal constructor() : Task<UploadTask.TaskSnapshot>() {

    /** Called once, on the main thread, with the final byte counts when the upload succeeded. */
    fun addOnProgressListener(listener: OnProgressListener<in TaskSnapshot>): UploadTask {
        addOnSuccessListener { listener.onProgress(it) }
        return this
    }

    class TaskSnapshot internal constructor(
        val bytesTransferred: Long,
        val totalByteCount: Long,
        val metadata: StorageMetadata?,
    )
}

fun interface OnProgressListener<ProgressT> {
    fun onProgress(snapshot: ProgressT)
}
