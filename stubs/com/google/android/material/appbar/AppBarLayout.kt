// Stand-in for com.google.android.material.appbar.AppBarLayout (material): a vertical LinearLayout holding the app bar.
package com.google.android.material.appbar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** No scrolling behaviour: it lays its children (usually a toolbar) out top to bottom. */
open class AppBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }
}
