package app.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Simple drawable wrapper that flips another drawable horizontally as if looking at a mirror.
 *
 * @param mDrawable the underlying drawable that will be flipped
 */
class MirrorDrawable(private val mDrawable: Drawable) : Drawable() {
    private val matrix: Matrix
    private val mirrorBounds: Rect

    init {
        matrix = Matrix()
        mirrorBounds = Rect()
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.concat(matrix)
        mDrawable.draw(canvas)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        mDrawable.setAlpha(alpha)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mDrawable.setColorFilter(colorFilter)
    }

    override fun getOpacity(): Int {
        return mDrawable.opacity
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        // Horizontal mirror transformation.
        matrix.reset()

        // Flips around the vertical center line. With a width of 100, x=10 maps to 90.
        matrix.preScale(-1f, 1f, (bounds.width() / 2).toFloat(), (bounds.height() / 2).toFloat())

        // Centering content drawable in mirror bounds
        mirrorBounds.left = (bounds.width() - mDrawable.intrinsicWidth) / 2
        mirrorBounds.top = (bounds.height() - mDrawable.intrinsicHeight) / 2
        mirrorBounds.right = mirrorBounds.left + mDrawable.intrinsicWidth
        mirrorBounds.bottom = mirrorBounds.top + mDrawable.intrinsicHeight

        mDrawable.setBounds(mirrorBounds)
    }
}
