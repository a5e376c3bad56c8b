/*
 * Tints a vector drawable with one colour in SRC_IN mode, which keeps the shape's alpha and
 * replaces its colour. It returns the same drawable so calls can be chained.
 */
package fr.weldavo.elverix.extensions

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

fun VectorDrawableCompat.applyColorFilter(color: Int) =
    this.apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
