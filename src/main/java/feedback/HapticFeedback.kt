package feedback

import android.app.Activity
import android.view.HapticFeedbackConstants

/** A short vibration confirming a long press on the map or the start of a marker drag. */
object HapticFeedback {
    fun perform(activity: Activity) {
        // The decor view is used, so any screen of the activity can call this.
        activity.window.decorView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }
}
