/*
 * Edits a DelayPreference through a NumberPicker dialog. The chosen value lives in currentValue:
 * it is seeded from the preference on first creation, restored from the saved bundle after
 * recreation, and updated by the picker listener. It is written back only when the dialog closes
 * with a positive result and the change listener accepts it.
 */
package app.ui.preference

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import androidx.preference.PreferenceDialogFragmentCompat
import fr.weldavo.elverix.R
import fr.weldavo.elverix.components.preference.DelayPreference

class DelayPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    companion object {
        private const val ARG_KEY = "key"
        private const val SAVE_STATE_CURRENT_VALUE = "DelayPreferenceDialogFragment.currentValue"

        /**
         * The key is stored under "key", the argument name the base class reads to find its
         * preference.
         */
        fun newInstance(key: String): DelayPreferenceDialogFragment = DelayPreferenceDialogFragment().apply {
            arguments = Bundle(1).apply {
                putString(ARG_KEY, key)
            }
        }
    }

    private lateinit var numberPicker: NumberPicker
    private var currentValue: Int = 0

    /**
     * Throws ClassCastException if the bound preference is not a DelayPreference.
     */
    private fun getDelayPreference(): DelayPreference = preference as DelayPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            currentValue = getDelayPreference().delay
        } else {
            currentValue = savedInstanceState.getInt(SAVE_STATE_CURRENT_VALUE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SAVE_STATE_CURRENT_VALUE, currentValue)
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        // 100 to 10000 in steps of 100 gives 100 entries; picker index n shows n * 100, so index 1
        // shows "100" and index 100 shows "10000".
        val range = (100..10000 step 100)

        numberPicker = view.findViewById<NumberPicker>(R.id.valuePicker)!!
        numberPicker.run {
            minValue = 1
            maxValue = range.count()
            displayedValues = range.map { it.toString() }.toTypedArray()
            // currentValue is the picker index, not the displayed number: choosing "500" sets it
            // to 5.
            value = currentValue
            isFocusable = true
            setOnValueChangedListener { _: NumberPicker, _: Int, newValue: Int ->
                this@DelayPreferenceDialogFragment.currentValue = newValue
            }
        }
    }

    /**
     * The layout must contain R.id.valuePicker, otherwise the !! in onBindDialogView throws.
     */
    override fun onCreateDialogView(context: Context): View? =
        LayoutInflater.from(context).inflate(R.layout.component_pref_number, null)

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult && getDelayPreference().callChangeListener(currentValue)) {
            getDelayPreference().delay = currentValue
        }
    }
}
