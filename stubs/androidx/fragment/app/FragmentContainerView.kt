// Stand-in for androidx.fragment.app.FragmentContainerView (fragment): a FrameLayout holding fragments; with android:name in XML it adds that fragment.
package androidx.fragment.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * With android:name, the fragment is created and added during inflation, as the framework does
 * for a <fragment> tag (the hosting activity's fragment manager creates it from these attributes),
 * so findFragmentById(container id) finds it as soon as setContentView returns. The container
 * needs an android:id. Without android:name it is a plain container for transactions.
 */
class FragmentContainerView : FrameLayout {
    /**
     * Any view can be added here, unlike androidx, whose addView throws for a view that belongs to
     * no fragment.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.name))
            val name = a.getString(0)
            a.recycle()
            if (name != null) {
                addLayoutFragment(context, attrs, name)
            }
        }
    }

    private fun addLayoutFragment(context: Context, attrs: AttributeSet, name: String) {
        check(id != NO_ID) { "FragmentContainerView must have an android:id to add Fragment $name" }
        val activity = findActivity(context)
            ?: throw IllegalStateException("FragmentContainerView with android:name=$name must be inflated in an activity")
        val fragmentView = activity.onCreateView(this, "fragment", context, attrs)
            ?: throw IllegalStateException("Fragment $name did not create a view")
        if (fragmentView.parent == null) {
            addView(fragmentView)
        }
    }

    private fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
