// Stand-in for androidx.preference.PreferenceDialogFragmentCompat (preference): a DialogFragment editing the DialogPreference of its target PreferenceFragmentCompat.
package androidx.preference

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * The preference is found by the [ARG_KEY] argument in the target fragment (setTargetFragment).
 * The dialog is an AlertDialog with the preference's dialog title, the view from
 * [onCreateDialogView] (else the dialog message) and OK/Cancel; when it closes,
 * [onDialogClosed] tells whether OK was pressed.
 */
@Suppress("DEPRECATION")
abstract class PreferenceDialogFragmentCompat : DialogFragment(), DialogInterface.OnClickListener {
    private var dialogPreference: DialogPreference? = null
    private var whichButtonClicked = DialogInterface.BUTTON_NEGATIVE

    val preference: DialogPreference
        get() = dialogPreference ?: run {
            val key = arguments?.getString(ARG_KEY) ?: throw IllegalStateException("$this has no $ARG_KEY argument")
            // The library accepts any DialogPreference.TargetFragment as the target; this stub
            // requires a PreferenceFragmentCompat.
            val target = targetFragment as? PreferenceFragmentCompat
                ?: throw IllegalStateException("Target fragment must be a PreferenceFragmentCompat")
            target.findPreference<DialogPreference>(key) ?: throw IllegalStateException("No DialogPreference with key $key")
        }.also { dialogPreference = it }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        whichButtonClicked = DialogInterface.BUTTON_NEGATIVE
        val context = requireContext()
        // No dialog icon is set in this stub, while the library also shows the preference's dialog
        // icon.
        val builder = AlertDialog.Builder(context)
            .setTitle(preference.dialogTitle)
            .setPositiveButton(preference.positiveButtonText, this)
            .setNegativeButton(preference.negativeButtonText, this)
        val content = onCreateDialogView(context)
        if (content != null) {
            onBindDialogView(content)
            builder.setView(content)
        } else {
            builder.setMessage(preference.dialogMessage)
        }
        onPrepareDialogBuilder(builder)
        return builder.create()
    }

    /** The dialog's view: the preference's dialog layout, or null for a message-only dialog. */
    protected open fun onCreateDialogView(context: Context): View? {
        val layout = preference.dialogLayoutResource
        return if (layout == 0) null else LayoutInflater.from(context).inflate(layout, null)
    }

    /** Fills the view; puts the dialog message into a TextView with id android.R.id.message, if any. */
    protected open fun onBindDialogView(view: View) {
        val message = view.findViewById<View>(android.R.id.message) as? TextView ?: return
        val text = preference.dialogMessage
        message.text = text
        message.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    protected open fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {}

    abstract fun onDialogClosed(positiveResult: Boolean)

    override fun onClick(dialog: DialogInterface, which: Int) {
        whichButtonClicked = which
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDialogClosed(whichButtonClicked == DialogInterface.BUTTON_POSITIVE)
    }

    companion object {
        /** The argument holding the preference's key. */
        const val ARG_KEY = "key"
    }
}
