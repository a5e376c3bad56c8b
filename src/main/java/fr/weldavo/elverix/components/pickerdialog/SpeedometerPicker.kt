/*
 * A square dial that lets the user pick a speed by tapping or dragging over a 270° gauge made of a
 * ring, one tick per step, speed labels and a rotating needle. The needle angle runs from -45 at
 * minSpeed to 225 at maxSpeed, measured clockwise from the west direction. setSpeed and setRange
 * derive angle from speed, while touch handling in GestureListener derives speed from angle and
 * then notifies onSpeedSelectedListener. onLayout precomputes the center, ring bounds, tick
 * rectangle, needle path and labels, and draw only replays them.
 */
package fr.weldavo.elverix.components.pickerdialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View

import androidx.annotation.ColorInt
import androidx.core.view.GestureDetectorCompat

import androidx.core.content.res.ResourcesCompat

import fr.weldavo.elverix.R

import java.util.ArrayList

import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

import app.util.DivisorFinder

class SpeedometerPicker(context: Context, attrs: AttributeSet?): View(context, attrs) {
    private var gestureDetector: GestureDetectorCompat? = null

    var minSpeed = 0
        private set

    var maxSpeed = 0
        private set

    var steps = 0
        private set

    var speed = 0
        private set

    private var centerX = 0
    private var centerY = 0
    private var stepAngle = 0F
    private var angle = 0F
    private var touchSlop: Float = 0F

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gaugePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private val arcBounds = RectF()
    private val stepRect = RectF()
    private val gaugePath = Path()
    private val labels = ArrayList<Label>()

    init {
        init(context, attrs, 0, 0)
    }

    /**
     * Convert a speed to a position
     */
    private fun angleForSpeed() =
        -45F + (speed - minSpeed).toFloat() * 270F / (maxSpeed - minSpeed)

    /**
     * Convert a position to a speed
     */
    private fun speedFromAngle() =
        minSpeed + ((maxSpeed - minSpeed) * (45F + angle) / 270F).toInt()

    /**
     * Convert a touch point to an equivalent position
     */
    private fun angleFromPoint(x: Float, y: Float): Float {
        // Angle of the point around the center, measured clockwise from the west direction
        val radians = Math.atan2(y.toDouble() - centerY, x.toDouble() - centerX) + Math.PI / 2
        // Example: for a point straight above the center, atan2 gives -π/2, adding π/2 gives 0,
        // and adding 90 degrees gives 90, the same angle as an upright needle.
        var corrected = Math.toDegrees(radians).toFloat() + 90

        // The raw result falls in (0, 360]. Angles past 270 lie between south and west, and
        // wrapping them to -90..0 sends them to the minimum end when clamped. A point due south
        // stays at 270 and clamps to the maximum, 225.
        if (corrected > 270) {
            corrected -= 360
        }

        return when {
            corrected < -45 -> -45F
            corrected > 225 -> 225F
            else -> corrected
        }
    }

    /**
     * Called by selectAngle after each touch-driven change. It does nothing when no listener is
     * set.
     */
    fun notifyListener() {
        onSpeedSelectedListener?.onSpeedSelected(speed)
    }

    private fun init(context: Context, attrs: AttributeSet?, styleResource: Int, defaultStyleRes: Int) {
        gestureDetector = GestureDetectorCompat(context, GestureListener())
        ringPaint.color = Color.rgb(224, 224, 244)
        ringPaint.strokeWidth = resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_ring_weight).toFloat()
        ringPaint.strokeCap = Paint.Cap.SQUARE

        gaugePaint.style = Paint.Style.FILL
        gaugePaint.color = ResourcesCompat.getColor(resources, R.color.primaryColor, context.theme)

        labelPaint.style = Paint.Style.FILL
        labelPaint.textAlign = Paint.Align.CENTER
        labelPaint.color = ResourcesCompat.getColor(resources, R.color.primaryColor, context.theme)
        labelPaint.textSize = resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_stepLabel_textSize).toFloat()
        // The tick is a horizontal bar lying along the west radius, step_height long and
        // step_weight thick. onLayout positions it and draw rotates it around the center.
        stepRect.set(0F, 0F,
            resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_step_height).toFloat(),
            resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_step_weight).toFloat())

        // A 5dp margin used to enlarge each label's hit box in onDown.
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, context.resources.displayMetrics)

        // Initial state is 0..180 split into 6 steps, with the speed at 180, which puts the needle
        // at 225. Labels built at this point see a zero width, and onLayout rebuilds them once the
        // size is known.
        setRange(0, 180, 6)
        setSpeed(180)
    }

    override fun onMeasure(wSpec: Int, hSpec: Int) {
        // Both dimensions take the smaller requested size, so the view is always square and
        // centerX equals centerY.
        val size = MeasureSpec.makeMeasureSpec(min(MeasureSpec.getSize(wSpec), MeasureSpec.getSize(hSpec)), MeasureSpec.EXACTLY)
        super.onMeasure(size, size)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Geometry is recomputed only when the bounds change.
        if (!changed)
            return

        val padding = resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_margin)
        val ring = resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_ring_weight)
        val stepWidth = resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_step_weight)

        centerX = width / 2
        centerY = height / 2

        arcBounds.set(0F, 0F, width.toFloat(), height.toFloat())
        arcBounds.inset(padding.toFloat(), padding.toFloat())

        // The tick starts just inside the ring on the west side and is centered vertically.
        stepRect.offsetTo((padding + ring).toFloat(), (height - stepWidth) / 2F)

        val gaugeRadius = resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_gaugeCenter_radius).toFloat()
        gaugePath.reset()
        // The needle is a triangle whose base, gaugeRadius tall, crosses the center and whose tip
        // points west at x = padding + ring + step_weight, joined with a circle around the center.
        // With no rotation it points toward the -45 + 45 = 0 position, which is west.
        gaugePath.moveTo(centerX.toFloat(), centerY + gaugeRadius / 2)
        gaugePath.lineTo((padding + ring).toFloat() + stepWidth, centerY.toFloat())
        gaugePath.lineTo(centerX.toFloat(), centerY - gaugeRadius / 2)
        gaugePath.addCircle(centerX.toFloat(), centerY.toFloat(), gaugeRadius, Path.Direction.CW)
        gaugePath.close()

        layoutLabels()
    }

    private fun layoutLabels() {
        val padding = resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_margin)
        val ring = resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_ring_weight)
        val stepWidth = resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_step_height)
        val margin = resources.getDimensionPixelSize(R.dimen.component_speedPicker_speedometer_stepLabel_margin)

        // Labels sit on a circle inside the ring, the tick length and the label margin.
        val labelRadius = width / 2F - padding - ring - stepWidth - margin
        labels.clear()

        for (step in 0..steps) {
            // steps + 1 labels are built. The speed uses integer division, so 0..180 with 6 steps
            // gives 0, 30, ..., 180.
            val speed = (minSpeed + (maxSpeed - minSpeed) / steps * step).toString()
            // Position angles start at 135°, the lower left, matching the start of the ring arc.
            // Example: step 3 of 6 lands at 270°, straight above the center.
            val x = (centerX + labelRadius * cos(Math.toRadians(step * stepAngle.toDouble() + 135))).toFloat()
            val y = (centerY + labelRadius * sin(Math.toRadians(step * stepAngle.toDouble() + 135))).toFloat()

            // Labels left of the center align LEFT and those right of it align RIGHT, so the text
            // always extends toward the center.
            val align = when {
                x < centerX -> Paint.Align.LEFT
                x > centerX -> Paint.Align.RIGHT
                else -> Paint.Align.CENTER
            }

            // Because ascent is negative, the baseline is y + |ascent| * (1 - y / height). A label
            // near the top hangs below its point, and one near the bottom sits on it.
            val baseLine = y - labelPaint.fontMetrics.ascent + y * labelPaint.fontMetrics.ascent / height
            labels.add(Label(x, baseLine, align, speed))
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // gestureDetector is assigned in init, so it is non-null after construction. Returning
        // true keeps the view receiving the rest of the gesture.
        gestureDetector!!.onTouchEvent(event)
        return true
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        ringPaint.style = Paint.Style.STROKE
        // The arc runs from 135° through 270°, ending at the lower right, which matches the
        // needle's -45..225 span.
        canvas.drawArc(arcBounds, 135F, 270F, false, ringPaint)

        ringPaint.style = Paint.Style.FILL
        canvas.save()
        // The tick is drawn once per label position. Example: with 6 steps the ticks sit 45°
        // apart, from -45 to 225.
        canvas.rotate(-45F, centerX.toFloat(), centerY.toFloat())
        for (i in 0..steps) {
            canvas.drawRect(stepRect, ringPaint)
            canvas.rotate(stepAngle, centerX.toFloat(), centerY.toFloat())
        }
        canvas.restore()

        labels.forEach {
            labelPaint.textAlign = it.align
            canvas.drawText(it.text, it.x, it.y, labelPaint)
        }

        canvas.save()
        canvas.rotate(angle, centerX.toFloat(), centerY.toFloat())
        canvas.drawPath(gaugePath, gaugePaint)
        canvas.restore()
    }

    private inner class GestureListener: GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            var selected = angleFromPoint(e.x, e.y)

            // A tap inside a label's slop-enlarged bounds snaps to that step. Example: label 2
            // with stepAngle 45 gives 45. Any other tap uses the raw touch angle.
            for ((i, label) in labels.withIndex()) {
                val labelBounds = RectF(label.bounds)
                labelBounds.inset(-touchSlop, -touchSlop)

                if (labelBounds.contains(e.x, e.y)) {
                    selected = -45 + i.toFloat() * stepAngle
                    break
                }
            }

            selectAngle(selected)

            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Dragging follows the finger without snapping to steps.
            selectAngle(angleFromPoint(e2.x, e2.y))
            return true
        }

        private fun selectAngle(value: Float) {
            // Only a real change updates speed, fires the listener, gives haptic feedback and
            // redraws, so a drag that stays at the clamped end reports once.
            if (angle != value) {
                angle = value
                speed = speedFromAngle()
                notifyListener()
                performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                invalidate()
            }
        }
    }

    private inner class Label(val x: Float, val y: Float, val align: Paint.Align, val text: String) {
        val bounds = Rect()

        init {
            measure()
        }

        /**
         * The bounds are measured once, at construction, with the current labelPaint. They are
         * then shifted so their bottom edge sits on the baseline, with horizontal placement
         * following align.
         */
        fun measure(): Rect {
            labelPaint.getTextBounds(text, 0, text.length, bounds)

            when(align) {
                Paint.Align.LEFT -> bounds.offsetTo(x.toInt(), y.toInt() - bounds.height())
                Paint.Align.RIGHT -> bounds.offsetTo(x.toInt() - bounds.width(), y.toInt() - bounds.height())
                Paint.Align.CENTER -> bounds.offsetTo(x.toInt() - bounds.width() / 2, y.toInt() - bounds.height())
            }
            return bounds
        }
    }

    /**
     * The new colors take effect at the next draw.
     */
    fun setRingColor(@ColorInt value: Int) {
        ringPaint.color = value
    }

    fun setGaugeColor(@ColorInt value: Int) {
        gaugePaint.color = value
    }

    fun setLabelColor(@ColorInt value: Int) {
        labelPaint.color = value
    }

    fun setRange(minSpeed: Int, maxSpeed: Int, steps: Int?) {
        this.minSpeed = minSpeed
        this.maxSpeed = maxSpeed

        // The current speed is clamped into the new range before the angle is recomputed from it.
        if (speed < minSpeed) {
            speed = minSpeed
        }
        else if (speed > maxSpeed) {
            speed = maxSpeed
        }

        angle = angleForSpeed()

        // If steps is null, the count comes from DivisorFinder applied to maxSpeed and 6, falling
        // back to 6 when that yields null. Example: 6 steps give stepAngle 45.
        this.steps = steps ?: DivisorFinder.let { it.findClosest(it.getDivisors(maxSpeed), 6) ?: 6 }
        stepAngle = 270F / this.steps

        layoutLabels()
    }

    /**
     * Clamps the value to the range and moves the needle. Unlike touch input, it does not call the
     * listener.
     */
    fun setSpeed(value: Int) {
        speed = if (value < minSpeed) {
            minSpeed
        }
        else if (value > maxSpeed) {
            maxSpeed
        }
        else {
            value
        }
        angle = angleForSpeed()
    }

    //
    // Listener
    //

    interface OnSpeedSelectedListener {
        fun onSpeedSelected(speed: Int)
    }

    /**
     * Null by default, which makes notifyListener do nothing.
     */
    var onSpeedSelectedListener: OnSpeedSelectedListener? = null
}
