// Stand-in for Firebase Cloud Storage (not served here): "uploads" are written under the app's files dir, in firebase-storage/.
package com.google.firebase.storage

import com.google.firebase.FirebaseApp
import java.io.File

class FirebaseStorage private constructor(private val root: File) {
    /** The bucket's root; its files live in <filesDir>/firebase-storage. */
    val reference: StorageReference get() = StorageReference(root, "")

    companion object {
        /** The files dir is that of the context last given to FirebaseApp.initializeApp. */
        @JvmStatic
        fun getInstance(): FirebaseStorage =
            FirebaseStorage(File(FirebaseApp.requireContext().filesDir, "firebase-storage"))
    }
}
