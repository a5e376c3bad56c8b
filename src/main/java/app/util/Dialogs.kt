/*
 * Builds and shows AlertDialogs: a message dialog with one OK button, a yes/no confirmation, and a
 * text-input dialog that wraps a caller-supplied EditText. The resource-id variants resolve their
 * strings through the context and then delegate to the String variants. Button and dismiss lambdas
 * go through private helpers that null-check the optional callbacks, so any callback may be
 * omitted. The input dialog is created before it is shown, so that an on-show listener can select
 * the text and raise the keyboard through KeyboardUtils.
 */
package app.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import fr.weldavo.elverix.R

object Dialogs {
    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun invokeClickListener(listener: DialogInterface.OnClickListener?, dialog: DialogInterface, which: Int) {
        listener?.onClick(dialog, which)
    }

    private fun invokeDismissListener(listener: DialogInterface.OnDismissListener?, dialog: DialogInterface) {
        listener?.onDismiss(dialog)
    }

    private fun submitInput(
        action: ((DialogInterface, EditText) -> Unit)?,
        text: EditText,
        dialog: DialogInterface,
        which: Int
    ) {
        // With no submit action the dialog is simply dismissed; a given action receives both the
        // dialog and the EditText so it can read the entered text.
        action?.invoke(dialog, text) ?: dialog.dismiss()
    }

    private fun focusEditText(text: EditText, dialog: DialogInterface) {
        // Selecting all the text lets typing replace any prefilled value at once.
        text.selectAll()
        KeyboardUtils.focusAndShowKeyboard(text)
    }

    fun showDialog(
        context: Context,
        title: String?,
        message: String?,
        listener: DialogInterface.OnClickListener? = null,
        dismissListener: DialogInterface.OnDismissListener? = null,
    ) {
        // show() builds and displays in one step and nothing is returned, so the caller reacts
        // only through the two optional listeners.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, which -> invokeClickListener(listener, dialog, which) }
            .setOnDismissListener { dialog -> invokeDismissListener(dismissListener, dialog) }
            .show()
    }

    fun createYesNoDialogFromResources(
        context: Context,
        @StringRes titleRes: Int,
        @StringRes messageRes: Int,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val title = context.getString(titleRes)
        val message = context.getString(messageRes)
        return createYesNoDialog(context, title, message, listener)
    }

    fun createYesNoDialog(
        context: Context,
        title: String?,
        message: String?,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog {
        // The dialog is returned already shown; No only dismisses, while Yes calls the listener if
        // one was given.
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.yes) { dialog, which -> invokeClickListener(listener, dialog, which) }
            .setNegativeButton(R.string.no) { dialog, which -> dismissDialog(dialog, which) }
            .show()
    }

    fun showEditTextDialogFromResources(
        context: Context,
        @StringRes titleRes: Int,
        @StringRes messageRes: Int,
        editText: EditText,
        @StringRes actionButtonRes: Int,
        submitAction: ((DialogInterface, EditText) -> Unit)?
    ) {
        val title = context.getString(titleRes)
        val message = context.getString(messageRes)
        showEditTextDialog(context, title, message, editText, actionButtonRes, submitAction)
    }

    fun showEditTextDialog(
        context: Context,
        title: String?,
        message: String?,
        editText: EditText,
        @StringRes actionButtonRes: Int,
        submitAction: ((DialogInterface, EditText) -> Unit)?
    ) {
        // The dimension resource is converted to pixels and applied only to the left and right
        // edges.
        val dialogPadding = context.resources.getDimensionPixelSize(R.dimen.dialog_padding)
        val container = FrameLayout(context)
        container.setPadding(dialogPadding, 0, dialogPadding, 0)
        // addView throws if the EditText already has a parent, so each call needs a view not
        // attached elsewhere.
        container.addView(editText)
        // create() is used instead of show() so the on-show listener below is registered before
        // the window appears.
        val dialog: Dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setView(container)
            .setPositiveButton(actionButtonRes) { dialogInterface, which ->
                submitInput(submitAction, editText, dialogInterface, which)
            }
            .create()

        // Focus and keyboard are requested only once the dialog is on screen, since the soft
        // keyboard needs a visible window to attach to.
        dialog.setOnShowListener { dialogInterface -> focusEditText(editText, dialogInterface) }
        dialog.show()
    }
}
