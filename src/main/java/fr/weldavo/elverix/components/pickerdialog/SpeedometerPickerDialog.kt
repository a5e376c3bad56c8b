/*
 * Shows a dialog where the user picks a speed either on a SpeedometerPicker or by typing it into a
 * text field, and shows the unit beside it. The picker reports each selection through the listener
 * callback, which writes the value into speedText. When OK is pressed, the speed is read back from
 * speedText (not from the picker), wrapped with the current unitSystem and passed to
 * SpeedSelectedListener. The picker's range and speed are saved into the instance-state Bundle and
 * restored from it. The unit is not saved.
 */
package fr.weldavo.elverix.components.pickerdialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.digidemic.unitof.UnitOf
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.UnitSystem
import util.ValueRounder

class SpeedometerPickerDialog(
    context: Context,
    themeResId: Int,
    minSpeed: Int,
    maxSpeed: Int,
    steps: Int?,
    private val listener: SpeedSelectedListener?,
) : AlertDialog(context, themeResId), DialogInterface.OnClickListener,
    SpeedometerPicker.OnSpeedSelectedListener {
    /**
     * Decides how typed numbers are read in onClick and how incoming speeds are converted in
     * setSpeed. It changes only through updateUnitLabel.
     */
    private var unitSystem: UnitSystem = UnitSystem.METRIC

    private val speedText: EditText
    private val unitText: TextView
    private val speedometerPicker: SpeedometerPicker

    /**
     * Passes 0 as the theme, so AlertDialog falls back to the default dialog theme of the context.
     */
    constructor(
        context: Context,
        minSpeed: Int,
        maxSpeed: Int,
        steps: Int?,
        listener: SpeedSelectedListener?,
    ) : this(context, 0, minSpeed, maxSpeed, steps, listener)

    init {
        val view: View =
            LayoutInflater.from(context)
                .inflate(R.layout.component_picker_speedometer, null)

        this.setView(view)

        speedText = view.findViewById(R.id.speedText)!!
        unitText = view.findViewById(R.id.unitText)!!
        unitText.setOnClickListener {
            // Change unit on click
            when (unitSystem) {
                // Toggling only swaps the label and unitSystem. The number in speedText stays as
                // it is and is read in the new unit when OK is pressed.
                UnitSystem.METRIC -> updateUnitLabel(UnitSystem.IMPERIAL)
                UnitSystem.IMPERIAL -> updateUnitLabel(UnitSystem.METRIC)
            }
        }
        speedometerPicker = view.findViewById(R.id.speedometerPicker)!!
        speedometerPicker.setRange(minSpeed, maxSpeed, steps)
        speedometerPicker.setSpeed(maxSpeed)
        // The dialog must be registered before notifyListener runs, or the first notification
        // could not reach onSpeedSelected and fill speedText.
        speedometerPicker.onSpeedSelectedListener = this
        speedometerPicker.notifyListener()

        // This must run after setRange, because the filter length comes from the picker's
        // maxSpeed.
        applyLengthFilter()

        this.setButton(
            DialogInterface.BUTTON_POSITIVE,
            context.getString(R.string.ok),
            this,
        )
        this.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            context.getString(R.string.cancel),
            this,
        )
    }

    private fun updateUnitLabel(unitSystem: UnitSystem) {
        this.unitSystem = unitSystem
        when (unitSystem) {
            UnitSystem.METRIC -> unitText.setText(R.string.component_picker_speed_header_unit_kmh)
            UnitSystem.IMPERIAL -> unitText.setText(R.string.component_picker_speed_header_unit_mph)
        }
    }

    private fun applyLengthFilter() {
        // Update editText filter
        speedText.filters =
            arrayOf(
                InputFilter.LengthFilter(
                    speedometerPicker.maxSpeed.toString().length,
                ),
            )
    }

    override fun onSpeedSelected(speed: Int) {
        speedText.setText(speed.toString())
    }

    override fun onClick(
        dialog: DialogInterface,
        which: Int,
    ) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> cancel()

            DialogInterface.BUTTON_POSITIVE -> {
                // Text that is empty or not a number becomes 0. For example, "" is reported as
                // speedUnit(0).
                listener?.onSpeedPicked(
                    speedometerPicker,
                    unitSystem.speedUnit(speedText.text.toString().toIntOrNull() ?: 0),
                    unitSystem,
                )
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Each value is read by its prefixed key. If a key is missing, getInt returns 0. The range
        // is set before the speed, and the length filter is rebuilt because maxSpeed may have
        // changed.
        val steps = savedInstanceState.getInt(SAVED_DIALOG_PREFIX + "steps")
        val speed = savedInstanceState.getInt(SAVED_DIALOG_PREFIX + "speed")
        val minSpeed = savedInstanceState.getInt(SAVED_DIALOG_PREFIX + "min_speed")
        val maxSpeed = savedInstanceState.getInt(SAVED_DIALOG_PREFIX + "max_speed")
        speedometerPicker.setRange(minSpeed, maxSpeed, steps)
        speedometerPicker.setSpeed(speed)
        applyLengthFilter()
    }

    override fun onSaveInstanceState(): Bundle {
        val state = super.onSaveInstanceState()
        state.putInt(SAVED_DIALOG_PREFIX + "steps", speedometerPicker.steps)
        state.putInt(SAVED_DIALOG_PREFIX + "min_speed", speedometerPicker.minSpeed)
        state.putInt(SAVED_DIALOG_PREFIX + "max_speed", speedometerPicker.maxSpeed)
        state.putInt(SAVED_DIALOG_PREFIX + "speed", speedometerPicker.speed)
        return state
    }

    override fun show() {
        super.show()
        // The positive button runs the click handler itself, then dismisses the dialog
        getButton(DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener {
                onClick(this, DialogInterface.BUTTON_POSITIVE)
                dismiss()
            }
    }

    fun setSpeed(speed: UnitOf.Speed) {
        // The speed is converted into the current unit system and rounded, then one integer feeds
        // both the text field and the picker so they agree.
        val roundedSpeed = ValueRounder.round(unitSystem.speedValue(speed))
        speedText.setText(roundedSpeed.toString())
        speedometerPicker.setSpeed(roundedSpeed)
    }

    fun updateFromSpeed(
        speed: UnitOf.Speed,
        unitSystem: UnitSystem,
    ) {
        // The unit is switched first so that setSpeed converts the speed into the new system.
        updateUnitLabel(unitSystem)
        setSpeed(speed)
    }

    interface SpeedSelectedListener {
        fun onSpeedPicked(
            view: SpeedometerPicker,
            speed: UnitOf.Speed,
            unitSystem: UnitSystem,
        )
    }

    companion object {
        private const val SAVED_DIALOG_PREFIX = "SpeedometerPickerDialog."
    }
}
