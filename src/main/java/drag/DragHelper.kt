package drag

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Turns the touches of a view into a drag for [listener]: start on the press, moves once the
 * finger has gone past the touch slop, end on the release. A press released without moving is
 * a click of the view. The point given is the touch in the view.
 */
class DragHelper(private val listener: Listener) : View.OnTouchListener {

    interface Listener {
        fun onDragStart(event: MotionEvent, target: PointF)
        fun onDragMove(event: MotionEvent, target: PointF)
        fun onDragEnd(event: MotionEvent, target: PointF)
    }

    private val downPoint = PointF()
    private var dragging = false

    /**
     * Returning true for the press is what makes the view receive the moves and release that
     * follow.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val target = PointF(event.x, event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates, so the slop test does not change when the view moves
                // under the finger.
                downPoint.set(event.rawX, event.rawY)
                dragging = false
                // Sent on every press, including one that ends as a click; that one gets no
                // onDragEnd.
                listener.onDragStart(event, target)
            }
            MotionEvent.ACTION_MOVE -> {
                val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                // Once past the slop, every later move is passed on, even back inside it.
                if (dragging || abs(event.rawX - downPoint.x) > slop || abs(event.rawY - downPoint.y) > slop) {
                    dragging = true
                    listener.onDragMove(event, target)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) listener.onDragEnd(event, target) else view.performClick()
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled press is never a click.
                if (dragging) listener.onDragEnd(event, target)
                dragging = false
            }
            else -> return false
        }
        return true
    }
}
