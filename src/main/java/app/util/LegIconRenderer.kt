/*
 * Renders round waypoint marker bitmaps for the map, and builds the letter labels they show.
 * renderMarker reads every size and colour from resources and sizes a square bitmap to hold them
 * all. It then paints in layers: body, black border, optional white current-position dashes,
 * optional looping triangles, then the label, and each layer covers the ones before it. One
 * TextPaint is reused throughout, so each layer sets the style, colour and stroke width it needs
 * before drawing.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import androidx.core.content.res.ResourcesCompat
import fr.weldavo.elverix.R

object LegIconRenderer {

    /**
     * Draws a round waypoint marker labelled from the waypoint index, sized by dimension resources;
     * selection changes colours and sizes.
     */
    fun renderMarker(
        context: Context,
        waypointIndex: Int,
        isSelected: Boolean,
        isLoopingWaypoint: Boolean,
        isCurrentPosition: Boolean,
    ): Bitmap {
        val res = context.resources
        // Loop triangles are only drawn on the first waypoint, whatever the caller passed.
        val isLoopingWaypoint = isLoopingWaypoint && waypointIndex == 0;
        val paint = TextPaint().also {
            it.isAntiAlias = true
            it.textAlign = Paint.Align.CENTER
        }
        // The looping margin reuses the border width dimension and gives the triangles room
        // outside the ring. It is 0 otherwise, so non-looping markers keep a tight bitmap.
        val loopingMargin = if (isLoopingWaypoint) {
            res.getDimensionPixelSize(R.dimen.marker_waypoint_borderWidth).toFloat()
        } else 0f
        val borderSize =
            res.getDimensionPixelSize(R.dimen.marker_waypoint_borderWidth).toFloat()
        val textSize = res.getDimensionPixelSize(
            if (isSelected) R.dimen.marker_waypoint_textSize_selected
            else R.dimen.marker_waypoint_textSize,
        ).toFloat()
        val markerSize = res.getDimensionPixelSize(
            if (isSelected) R.dimen.marker_waypoint_size_selected
            else R.dimen.marker_waypoint_size,
        ).toFloat()
        // The bitmap also holds the border and the looping margin on each side
        val bitmapSize = (borderSize * 2 + markerSize + 2 * loopingMargin).toInt()
        // Worked example: with a border of 3 px, a marker of 30 px and a looping margin of 3 px,
        // the bitmap is 3*2 + 30 + 2*3 = 42 px square. Without looping it is 36 px.
        val bitmap: Bitmap = Bitmap.createBitmap(
            bitmapSize,
            bitmapSize,
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(bitmap)

        // Body
        paint.style = Paint.Style.FILL
        paint.color = ResourcesCompat.getColor(
            res,
            if (isSelected) R.color.waypoint_selected else R.color.waypoint,
            null,
        )
        canvas.drawCircle(
            /* cx = */ bitmap.width / 2f,
            /* cy = */ bitmap.height / 2f,
            /* radius = */ markerSize / 2f,
            /* paint = */ paint,
        )

        // Border
        paint.style = Paint.Style.STROKE
        paint.color = Color.BLACK
        paint.strokeWidth = borderSize
        // The stroke is centred on radius markerSize/2, so half of borderSize falls outside the
        // disc; the border padding in bitmapSize leaves room for it.
        canvas.drawCircle(
            /* cx = */ bitmap.width / 2f,
            /* cy = */ bitmap.height / 2f,
            /* radius = */ markerSize / 2f,
            /* paint = */ paint,
        )

        // Current position indicator (dashed arc)
        if (isCurrentPosition) {
            val currentPositionMargin = borderSize + loopingMargin
            // The rect is inset by border plus looping margin on each side, so its half-width is
            // markerSize/2, up to the int truncation of bitmapSize. The white dashes therefore
            // land on top of the black border.
            val rectF = RectF(
                /* left = */ currentPositionMargin,
                /* top = */ currentPositionMargin,
                /* right = */ bitmap.width.toFloat() - loopingMargin - borderSize,
                /* bottom = */ bitmap.height.toFloat() - loopingMargin - borderSize,
            )
            paint.style = Paint.Style.STROKE
            paint.color = Color.WHITE
            paint.strokeWidth = borderSize
            // Six dashes of 10° each are drawn every 20°, starting at 330°: the starts are 330,
            // 350, 10, 30, 50 and 70. The modulo wraps 350 + 20 to 10. Android measures these
            // angles clockwise from the 3 o'clock position.
            var cursor = 330f
            val arcAngle = 10f
            val step = 20f
            canvas.drawArc(rectF, cursor, arcAngle, false, paint)
            cursor = (cursor + step) % 360
            canvas.drawArc(rectF, cursor, arcAngle, false, paint)
            cursor = (cursor + step) % 360
            canvas.drawArc(rectF, cursor, arcAngle, false, paint)
            cursor = (cursor + step) % 360
            canvas.drawArc(rectF, cursor, arcAngle, false, paint)
            cursor = (cursor + step) % 360
            canvas.drawArc(rectF, cursor, arcAngle, false, paint)
            cursor = (cursor + step) % 360
            canvas.drawArc(rectF, cursor, arcAngle, false, paint)
        }

        // Looping waypoint indicators (black triangles in margins)
        if (isLoopingWaypoint) {
            paint.style = Paint.Style.FILL
            paint.color = Color.BLACK
            val triangleBaseWidth = res.getDimensionPixelSize(
                R.dimen.marker_waypoint_loopTriangleWidth,
            ).toFloat()
            val triangleHeight = res.getDimensionPixelSize(
                R.dimen.marker_waypoint_loopTriangleHeight,
            ).toFloat()
            // The top triangle has its tip on the left at half height and a vertical base on the
            // right spanning y 0 to triangleHeight, so it points left inside the top margin. The
            // FILL style closes the open path.
            val path = Path().apply {
                moveTo(
                    /* x = */ (bitmap.width / 2f) - (triangleBaseWidth / 2f),
                    /* y = */ triangleHeight / 2f,
                )
                lineTo(
                    /* x = */ (bitmap.width / 2f) + (triangleBaseWidth / 2f),
                    /* y = */ 0f,
                )
                lineTo(
                    /* x = */ (bitmap.width / 2f) + (triangleBaseWidth / 2f),
                    /* y = */ triangleHeight,
                )
            }
            canvas.drawPath(path, paint)
            // The bottom triangle mirrors the top one against the bottom edge, with its base on
            // the left and its tip on the right, so it points right.
            val path2 = Path().apply {
                moveTo(
                    /* x = */ (bitmap.width / 2f) + (triangleBaseWidth / 2f),
                    /* y = */ bitmap.height - (triangleHeight / 2f),
                )
                lineTo(
                    /* x = */ (bitmap.width / 2f) - (triangleBaseWidth / 2f),
                    /* y = */ bitmap.height - 0f,
                )
                lineTo(
                    /* x = */ (bitmap.width / 2f) - (triangleBaseWidth / 2f),
                    /* y = */ bitmap.height - triangleHeight,
                )
            }
            canvas.drawPath(path2, paint)
        }

        // Label (index)
        val text = getMarkerLabel(waypointIndex)
        paint.style = Paint.Style.FILL
        paint.color = if (isSelected) Color.WHITE else Color.BLACK
        paint.typeface = Typeface.create("sans-serif-black", Typeface.BOLD)
        // Two-letter labels are drawn at 75% size so they fit inside the disc.
        paint.textSize = if (text.length > 1) textSize * .75f else textSize
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        // The baseline sits half the measured text height below the centre, which centres the
        // glyphs vertically. The y value is computed in integer arithmetic before the conversion.
        canvas.drawText(
            /* text = */ text,
            /* x = */ bitmap.width / 2f,
            /* y = */ (bitmap.height / 2 + rect.height() / 2).toFloat(),
            /* paint = */ paint,
        )
        return bitmap
    }

    /**
     * Indices 0 to 25 give single letters A to Z. Indices 26 to 701 give two letters: the first is
     * alphabet[index/26 - 1] and the second is alphabet[index%26], so 26 gives "AA", 27 gives "AB"
     * and 701 gives "ZZ". At 702 the quotient reaches 27, which has no letter, so "?" is returned.
     */
    fun getMarkerLabel(index: Int): String {
        return if (index < 702) {
            val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            val mod = index % alphabet.length
            val div = index / alphabet.length
            if (div > 0) {
                "${alphabet[div - 1]}${alphabet[mod]}"
            } else "" + alphabet[mod]
        } else "?"
    }
}
