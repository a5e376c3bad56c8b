/*
 * Stores a state registry owner in the view's tag under a fixed key; passing null stores null
 * there.
 */
package app.savedstate

import android.view.View

fun View.setViewTreeOwner(owner: StateRegistryOwner?) {
    setTag(ViewTreeKeys.STATE_REGISTRY_OWNER_TAG, owner)
}
