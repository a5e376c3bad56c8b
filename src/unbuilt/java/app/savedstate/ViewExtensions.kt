package app.savedstate

import android.view.View

fun View.setViewTreeOwner(owner: StateRegistryOwner?) {
    // Passing null stores null under the tag.
    setTag(ViewTreeKeys.LIFECYCLE_OWNER_TAG, owner)
}
