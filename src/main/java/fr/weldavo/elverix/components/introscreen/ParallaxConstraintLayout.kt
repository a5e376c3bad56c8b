/*
 * A ConstraintLayout whose children can each carry a parallaxFactor, read from the
 * ParallaxConstraintLayout_Layout XML attributes. The generate and check overrides make every
 * child use this LayoutParams subclass, which setOffset depends on because it casts each child's
 * params. setOffset, from the Parallax interface, slides each child that has a nonzero factor
 * horizontally, in proportion to the offset, the layout width and the factor.
 */
package fr.weldavo.elverix.components.introscreen

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import fr.weldavo.elverix.R

import parallax.Parallax

class ParallaxConstraintLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), Parallax {
    override fun generateDefaultLayoutParams() =
        LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun generateLayoutParams(attrs: AttributeSet) =
        LayoutParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams) =
        LayoutParams(p)

    override fun checkLayoutParams(p: ViewGroup.LayoutParams) =
        p is LayoutParams

    class LayoutParams : ConstraintLayout.LayoutParams {
        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {
            val a = c.obtainStyledAttributes(attrs, R.styleable.ParallaxConstraintLayout_Layout)
            // Index 0 is the first attribute of the styleable. When that attribute is absent the
            // factor stays 0, which leaves the child still.
            parallaxFactor = a.getFloat(0, parallaxFactor)
            a.recycle()
        }

        constructor(width: Int, height: Int) : super(width, height)

        constructor(source: ViewGroup.LayoutParams) : super(source)

        var parallaxFactor = 0F
            private set
    }

    override fun setOffset(offset: Float) {
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            val params = child.layoutParams as LayoutParams

            if (params.parallaxFactor != 0F) {
                // Example: offset 0.5, width 1000 and factor 0.2 give a translationX of -100.
                // Children whose factor is 0 are skipped, so their translation is never changed.
                child.translationX = -offset * width * params.parallaxFactor
            }
        }
    }
}
