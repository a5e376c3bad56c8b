package ui

import android.view.MotionEvent
import android.view.View

/**
 * Consumes every touch, so nothing under the view receives it.
 */
class TouchConsumer : View.OnTouchListener {
    /**
     * Returning true claims the down event, so the move and up events of that gesture also come
     * here.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean = true
}
