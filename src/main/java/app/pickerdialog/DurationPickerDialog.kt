/*
 * Wraps a DurationPicker in an alert dialog with OK and Cancel, and returns the chosen hours,
 * minutes and seconds through OnDurationSetListener. OK confirms only once the picker's
 * normalizeTime finds nothing to carry. Otherwise the corrected values are shown and the dialog
 * stays open. The picker's three values are saved to and restored from the instance-state Bundle.
 */
package app.pickerdialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

import fr.weldavo.elverix.R

class DurationPickerDialog(context: Context, theme: Int, listener: OnDurationSetListener?) : AlertDialog(context, theme), DialogInterface.OnClickListener, DurationPicker.OnDurationChangedListener {

    private val picker: DurationPicker
    private val listener: OnDurationSetListener?

    constructor(context: Context, listener: OnDurationSetListener?) : this(context, 0, listener)

    init {
        val dialogContext: Context = this.context
        picker = DurationPicker(dialogContext).apply {
            setOnDurationChangedListener(this@DurationPickerDialog)
        }
        setView(picker)
        this.listener = listener
        setButton(BUTTON_POSITIVE, dialogContext.getString(R.string.ok), this)
        setButton(BUTTON_NEGATIVE, dialogContext.getString(R.string.cancel), this)
    }

    fun setTotalSeconds(totalSeconds: Int) {
        // Splits a total into parts, so 3725 becomes 1 hour, 2 minutes and 5 seconds. Each setter
        // notifies the picker's listener separately.
        picker.setHours(totalSeconds / 3600)
        picker.setMinutes((totalSeconds % 3600) / 60)
        picker.setSeconds(totalSeconds % 60)
    }

    fun setDuration(hours: Int, minutes: Int, seconds: Int) {
        picker.setHours(hours)
        picker.setMinutes(minutes)
        picker.setSeconds(seconds)
    }

    override fun show() {
        super.show()
        // Replaces the default handler, which would close the dialog. A first tap that normalizes
        // overflow therefore leaves the dialog open, and a second tap confirms.
        getButton(BUTTON_POSITIVE).setOnClickListener { if (picker.normalizeTime()) {
            onClick(this, BUTTON_POSITIVE)
            dismiss()
        } }
    }

    /**
     * Intermediate changes are ignored, and only OK reports a result.
     */
    override fun onDurationChanged(view: DurationPicker, hours: Int, minutes: Int, seconds: Int) {}

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            BUTTON_POSITIVE -> {
                listener?.onDurationSet(picker, picker.getHours(), picker.getMinutes(), picker.getSeconds())
            }
            BUTTON_NEGATIVE -> {
                cancel()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Keys missing from the Bundle read as 0.
        val hours = savedInstanceState.getInt("hours")
        val minutes = savedInstanceState.getInt("minutes")
        val seconds = savedInstanceState.getInt("seconds")
        setDuration(hours, minutes, seconds)
    }

    override fun onSaveInstanceState(): Bundle {
        val state = super.onSaveInstanceState()
        state.putInt("hours", picker.getHours())
        state.putInt("minutes", picker.getMinutes())
        state.putInt("seconds", picker.getSeconds())
        return state
    }

    interface OnDurationSetListener {
        fun onDurationSet(view: DurationPicker, hours: Int, minutes: Int, seconds: Int)
    }

}
