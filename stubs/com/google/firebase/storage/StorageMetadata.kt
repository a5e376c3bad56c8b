// Stand-in for Firebase Cloud Storage metadata (not served here): the content type, and the path once uploaded.
package com.google.firebase.storage

class StorageMetadata internal constructor(val contentType: String?, val path: String) {
    class Builder {
        private var contentType: String? = null

        fun setContentType(contentType: String?): Builder = apply { this.contentType = contentType }

        fun build(): StorageMetadata = StorageMetadata(contentType, "")
    }
}
