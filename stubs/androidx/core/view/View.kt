// Stand-in for androidx.core.view's View extensions (AndroidX Core KTX): isVisible.
@file:JvmName("ViewKt")

package androidx.core.view

import android.view.View

/** True when VISIBLE; setting true makes it VISIBLE, false makes it GONE. */
inline var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
