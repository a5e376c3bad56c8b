// Stand-in for androidx.preference.EditTextPreferenceDialogFragmentCompat (preference): the dialog of an EditTextPreference, one EditText.
package androidx.preference

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

/** OK stores the text if the change listener agrees. A dialog layout must hold an EditText with id android.R.id.edit. */
class EditTextPreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {
    private var editText: EditText? = null

    private val editTextPreference: EditTextPreference
        get() = preference as EditTextPreference

    override fun onCreateDialogView(context: Context): View? = super.onCreateDialogView(context) ?: FrameLayout(context).apply {
        val padding = (20 * context.resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, 0)
        addView(
            EditText(context).apply {
                id = android.R.id.edit
                isSingleLine = true
            },
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
        )
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        val edit = view.findViewById<EditText>(android.R.id.edit)
            ?: throw IllegalStateException("Dialog view must contain an EditText with id @android:id/edit")
        // AndroidX focuses this EditText and brings up the soft keyboard when the dialog opens;
        // this stub does neither.
        editText = edit
        edit.setText(editTextPreference.text)
        edit.setSelection(edit.text.length)
        editTextPreference.onBindEditTextListener?.onBindEditText(edit)
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        val value = editText?.text?.toString() ?: return
        if (positiveResult && editTextPreference.callChangeListener(value)) editTextPreference.text = value
    }

    companion object {
        fun newInstance(key: String): EditTextPreferenceDialogFragmentCompat = EditTextPreferenceDialogFragmentCompat().apply {
            arguments = Bundle(1).apply { putString(ARG_KEY, key) }
        }
    }
}
