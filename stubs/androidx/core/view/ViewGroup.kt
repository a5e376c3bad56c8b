// Stand-in for androidx.core.view's ViewGroup extensions (AndroidX Core KTX): children.
@file:JvmName("ViewGroupKt")

package androidx.core.view

import android.view.View
import android.view.ViewGroup

/** The direct children, in order, read from the group as the sequence is walked. */
val ViewGroup.children: Sequence<View>
    get() = object : Sequence<View> {
        override fun iterator(): Iterator<View> = object : Iterator<View> {
            private var index = 0
            override fun hasNext(): Boolean = index < childCount
            override fun next(): View = getChildAt(index++) ?: throw IndexOutOfBoundsException()
        }
    }
