// Stand-in for a Firebase Cloud Storage reference (not served here): a path under the stand-in bucket folder.
package com.google.firebase.storage

import java.io.File
import java.io.InputStream

class StorageReference internal constructor(private val root: File, val path: String) {

    /** [pathString] is relative to this reference; "a/b" and "/a//b/" name the same child. */
    fun child(pathString: String): StorageReference {
        val parts = (path.split('/') + pathString.split('/')).filter { it.isNotEmpty() }
        return StorageReference(root, parts.joinToString("/"))
    }

    fun putBytes(bytes: ByteArray, metadata: StorageMetadata): UploadTask = putStream(bytes.inputStream(), metadata)

    /** Copies the stream to the file before returning, then closes the stream. */
    fun putStream(stream: InputStream, metadata: StorageMetadata): UploadTask {
        val task = UploadTask()
        try {
            val file = File(root, path)
            file.parentFile?.mkdirs()
            val size = stream.use { input -> file.outputStream().use { input.copyTo(it) } }
            task.finish(UploadTask.TaskSnapshot(size, size, StorageMetadata(metadata.contentType, path)))
        } catch (e: Exception) {
            task.finish(null, e)
        }
        return task
    }
}
