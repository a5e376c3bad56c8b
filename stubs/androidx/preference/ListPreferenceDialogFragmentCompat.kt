// Stand-in for androidx.preference.ListPreferenceDialogFragmentCompat (preference): the single-choice dialog of a ListPreference.
package androidx.preference

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

/** Picking an entry closes the dialog and stores its value if the change listener agrees. */
class ListPreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {
    private var clickedIndex = -1

    private val listPreference: ListPreference
        get() = preference as ListPreference

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        val list = listPreference
        clickedIndex = list.findIndexOfValue(list.value)
        builder.setSingleChoiceItems(list.entries, clickedIndex) { dialog, which ->
            clickedIndex = which
            onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            dialog.dismiss()
        }
        builder.setPositiveButton(null as CharSequence?, null)
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        val list = listPreference
        // Without entry values nothing is stored here; AndroidX throws IllegalStateException when
        // the fragment is created if the entries or entry values are missing.
        val values = list.entryValues ?: return
        if (positiveResult && clickedIndex in values.indices) {
            val value = values[clickedIndex].toString()
            if (list.callChangeListener(value)) list.value = value
        }
    }

    companion object {
        fun newInstance(key: String): ListPreferenceDialogFragmentCompat = ListPreferenceDialogFragmentCompat().apply {
            arguments = Bundle(1).apply { putString(ARG_KEY, key) }
        }
    }
}
