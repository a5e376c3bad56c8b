// Stand-in for com.google.android.material.appbar.MaterialToolbar (material): the androidx Toolbar stand-in.
package com.google.android.material.appbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/**
 * Only a Toolbar here, unlike Material's MaterialToolbar, which also reads attributes such as
 * titleCentered and navigationIconTint.
 */
open class MaterialToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.toolbarStyle,
) : Toolbar(context, attrs, defStyleAttr)
