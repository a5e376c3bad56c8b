/*
 * Builds a message strip for an Activity and inserts it into a container, or into the activity's
 * content view, at a chosen position. The Builder collects the settings, then show builds an
 * icon-and-message row above a row of buttons and returns the Banner. dismiss removes the view and
 * runs the dismissal callback. Each action receives the Banner, so it can dismiss it.
 */
package banner

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * A message strip put into a screen's layout, with an optional icon and up to two actions. It
 * stays until one of its actions (or the code) dismisses it.
 */
class Banner private constructor(private val container: ViewGroup, val view: LinearLayout) {
    /**
     * This is copied from the Builder when the banner is shown.
     */
    private var onDismissed: (() -> Unit)? = null

    fun dismiss() {
        // A banner that has already been removed is left alone, so a second dismiss does not run
        // onDismissed again.
        if (view.parent == null) return
        container.removeView(view)
        onDismissed?.invoke()
    }

    class Builder(private val activity: Activity) {
        private var container: ViewGroup? = null
        /**
         * With -1, addView puts the banner after the container's existing children.
         */
        private var index = -1
        private var icon: Drawable? = null
        /**
         * This is a string resource id, meant to be set with message before show.
         */
        private var message = 0
        private var positive: Pair<Int, (Banner) -> Unit>? = null
        private var negative: Pair<Int, (Banner) -> Unit>? = null
        private var onDismissed: (() -> Unit)? = null

        fun attachTo(container: ViewGroup, index: Int) = apply { this.container = container; this.index = index }
        fun icon(icon: Drawable?) = apply { this.icon = icon }
        fun message(@StringRes message: Int) = apply { this.message = message }
        fun positiveAction(@StringRes text: Int, action: (Banner) -> Unit) = apply { positive = text to action }
        fun negativeAction(@StringRes text: Int, action: (Banner) -> Unit) = apply { negative = text to action }
        fun onDismissed(callback: () -> Unit) = apply { onDismissed = callback }

        fun show(): Banner {
            // Without attachTo, the activity's content frame is the parent, and !! throws if that
            // view is not found.
            val parent: ViewGroup = container ?: activity.findViewById<ViewGroup>(android.R.id.content)!!
            // This is 16 dp converted to pixels. For example, a density of 2.0 gives 32 px, an
            // elevation of 8 px and a bottom padding of 16 px.
            val padding = (16 * activity.resources.displayMetrics.density).toInt()
            val root = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Color.WHITE)
                elevation = padding / 4f
                setPadding(padding, padding, padding, padding / 2)
            }
            // The callback is captured here, so calling onDismissed on the Builder after show has
            // no effect on this banner.
            val banner = Banner(parent, root).also { it.onDismissed = onDismissed }
            val row = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL }
            icon?.also { drawable -> row.addView(ImageView(activity).apply { setImageDrawable(drawable); setPadding(0, 0, padding, 0) }) }
            row.addView(TextView(activity).apply { setText(message); setTextColor(Color.BLACK) })
            root.addView(row)
            val actions = LinearLayout(activity).apply { gravity = Gravity.END }
            // The negative button is added first, so it sits left of the positive one, and the row
            // is aligned to the end. A missing action adds no button, and a click does not dismiss
            // unless the action does.
            listOfNotNull(negative, positive).forEach { (text, action) ->
                actions.addView(Button(activity).apply { setText(text); setOnClickListener { action(banner) } })
            }
            root.addView(actions, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // The banner fills the parent's width and wraps its height, at the index given to
            // attachTo.
            parent.addView(root, index, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            return banner
        }
    }
}
