// Stand-in for androidx.appcompat.widget.Toolbar (appcompat): the framework android.widget.Toolbar.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet

/**
 * A framework Toolbar here; the real one extends ViewGroup.
 */
open class Toolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.toolbarStyle,
) : android.widget.Toolbar(context, attrs, defStyleAttr)
