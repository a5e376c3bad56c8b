/*
 * Draws a filled circle that fits the smaller side of its bounds, with a string centered on it.
 * The string is the given value, an icon's glyph drawn in that icon's typeface, or a number's
 * text. Both colors are read from resources at construction. layoutText sets the text size and the
 * centered text box whenever the bounds or the scale change, and draw reads that box.
 * setCircleColor and setTextScale return the drawable so calls can be chained.
 */
package app.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import com.joanzapata.iconify.Icon
import com.joanzapata.iconify.Iconify
import fr.weldavo.elverix.R
import androidx.core.content.res.ResourcesCompat

/** A drawable that displays a unicode character in a colored circle. */
class CircleIconDrawable(
    private val context: Context, private val value: String
) : Drawable() {
    /**
     * Fill paint for the circle; setAlpha and setColorFilter change it together with textPaint.
     */
    private val circlePaint: Paint
    private val textPaint: TextPaint
    private val textBounds: Rect
    /**
     * Fraction of the bounds height used as the text size; with the default 0.6, a drawable 100 px
     * tall gets 60 px text.
     */
    private var textScale: Float

    constructor(context: Context, icon: Icon) : this(context, icon.character().toString()) {
        // Runs after init, so textPaint already exists; only the typeface changes, and the text is
        // laid out later when bounds are set.
        textPaint.setTypeface(Iconify.findTypefaceOf(icon).getTypeface(context))
    }

    /**
     * Draws the number's toString form, so 3.5 is drawn as "3.5".
     */
    constructor(context: Context, value: Number) : this(context, value.toString())

    init {
        textBounds = Rect()
        textScale = 0.6f

        circlePaint = Paint()
        circlePaint.setAntiAlias(true)
        circlePaint.setColor(
            ResourcesCompat.getColor(
                context.getResources(), R.color.circle_icon_background, null
            )
        )
        circlePaint.setStyle(Paint.Style.FILL)

        textPaint = TextPaint()
        textPaint.setAntiAlias(true)
        textPaint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.circle_icon_icon, null))
        textPaint.setTextAlign(Paint.Align.CENTER)
    }

    private fun layoutText(rect: Rect) {
        // Text size follows the height only, not the width.
        textPaint.setTextSize(rect.height() * textScale)
        // Only the horizontal extent of these glyph bounds is kept; the vertical extent is
        // replaced by the full font height, descent minus a negative ascent, so any glyph is
        // centered the same way.
        textPaint.getTextBounds(value, 0, value.length, textBounds)

        // Set height to overall height of font, not from center (textBounds.centerY)
        textBounds.set(
            textBounds.left, 0, textBounds.right, (textPaint.fontMetrics.descent - textPaint.fontMetrics.ascent).toInt()
        )

        // Center text horizontally & vertically
        textBounds.offsetTo((rect.width() - textBounds.width()) / 2, (rect.height() - textBounds.height()) / 2)
    }

    /**
     * Takes a color resource id, not a color int, and resolves it through the context's resources.
     */
    fun setCircleColor(color: Int): CircleIconDrawable {
        circlePaint.setColor(ResourcesCompat.getColor(context.getResources(), color, null))
        invalidateSelf() // redraw
        return this
    }

    /**
     * Lays the text out against the current bounds; before any bounds are set they are empty, and
     * the first onBoundsChange lays it out again.
     */
    fun setTextScale(scale: Float): CircleIconDrawable {
        textScale = scale
        layoutText(getBounds()) // force re-layout
        return this
    }

    /**
     * The radius is half the smaller side, using integer division. The text baseline is the bottom
     * of the font box minus the descent, which puts the whole font height in the box set by
     * layoutText.
     */
    override fun draw(canvas: Canvas) {
        // Draw circle
        canvas.drawCircle(
            (getBounds().centerX()).toFloat(),
            (getBounds().centerY()).toFloat(),
            (minOf(getBounds().width(), getBounds().height()) / 2).toFloat(),
            circlePaint
        )

        // Draw text
        canvas.drawText(
            value,
            (textBounds.centerX()).toFloat(),
            (textBounds.bottom - textPaint.fontMetrics.descent).toFloat(),
            textPaint
        )
    }

    /**
     * Translucent, because the area outside the circle is left unpainted.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Keeps the text size and position in step with every resize.
     */
    override fun onBoundsChange(bounds: Rect) {
        layoutText(bounds)
    }

    override fun setAlpha(alpha: Int) {
        circlePaint.setAlpha(alpha)
        textPaint.setAlpha(alpha)
    }

    override fun setColorFilter(filter: ColorFilter?) {
        circlePaint.setColorFilter(filter)
        textPaint.setColorFilter(filter)
    }
}
