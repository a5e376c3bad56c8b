/*
 * Moves focus to a view and asks the input method service to show the soft keyboard for it.
 */
package app.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    @JvmStatic
    fun focusAndShowKeyboard(view: View) {
        view.requestFocus(View.FOCUS_RIGHT)
        val inputMethodManager =
            view.context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
