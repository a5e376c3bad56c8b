package fr.weldavo.elverix.extensions

import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import androidx.annotation.MenuRes
import androidx.appcompat.widget.PopupMenu
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * A click on this view opens the menu anchored to it; listener tells whether it handled the item.
 */
fun View.setPopupMenu(@MenuRes menuRes: Int, gravity: Int = Gravity.NO_GRAVITY, listener: (MenuItem) -> Boolean) {
    // A new PopupMenu is built on every click, so the menu is always inflated fresh from menuRes.
    setOnClickListener { anchor ->
        PopupMenu(anchor.context, anchor, gravity).apply {
            menuInflater.inflate(menuRes, menu)
            setOnMenuItemClickListener { item -> listener(item) }
            show()
        }
    }
}

/**
 * Sizes this image view to a square of size pixels.
 */
fun ImageView.setIconSize(size: Int) {
    // Nothing changes while the view has no layout params.
    layoutParams?.let {
        it.width = size
        it.height = size
        // The params are assigned back so the view lays out again at the new size.
        layoutParams = it
    }
}

/**
 * Selects position without animation; -1 (not found) leaves the spinner as it is.
 */
fun Spinner.setSelectedPosition(position: Int) {
    if (position >= 0) setSelection(position, false)
}

fun FloatingActionButton.showAnimated() = show()

fun FloatingActionButton.hideAnimated() = hide()
