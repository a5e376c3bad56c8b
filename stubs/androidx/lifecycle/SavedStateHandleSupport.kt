// Stand-in for androidx.lifecycle.SavedStateHandleSupport (lifecycle-viewmodel-savedstate): createSavedStateHandle() from creation extras.
@file:JvmName("SavedStateHandleSupport")

package androidx.lifecycle

import android.os.Bundle
import androidx.lifecycle.viewmodel.CreationExtras

/** The arguments of the owner (the activity's intent extras, the fragment's arguments). */
@JvmField
val DEFAULT_ARGS_KEY: CreationExtras.Key<Bundle> = object : CreationExtras.Key<Bundle> {}

/** A new handle holding the owner's default arguments found in these extras. */
fun CreationExtras.createSavedStateHandle(): SavedStateHandle {
    // Unlike the library, owner keys aren't required.
    val args = this[DEFAULT_ARGS_KEY] ?: return SavedStateHandle()
    @Suppress("DEPRECATION")
    return SavedStateHandle(args.keySet().associateWith { args.get(it) })
}
