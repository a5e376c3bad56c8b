/*
 * Shows a dialog for picking a distance with a slider, a numeric label, preset chips and a
 * tappable unit label that toggles between metric and imperial. Each preset chip sets the slider's
 * maximum. Moving the slider rewrites the label, and setDistance converts a length into the
 * current unit system and picks a matching range. On OK, the listener gets a length built from the
 * label text, not from the slider. show replaces the positive button's handler so that it reports
 * the result and then dismisses.
 */
package app.pickerdialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.digidemic.unitof.UnitOf
import com.google.android.material.chip.Chip
import com.google.android.material.slider.Slider
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.UnitSystem
import kotlin.math.min
import util.ValueRounder

/**
 * Dialog used to select a distance and unit with presets
 */
class DistanceRangePickerDialog(context: Context, private var listener: OnDistanceSelectedListener?) : AlertDialog(context),
    DialogInterface.OnClickListener {
    /**
     * Defines a callback called when a distance has been selected.
     */
    interface OnDistanceSelectedListener {
        /**
         * The distance is built in the given unit system's units.
         */
        fun onDistanceSelected(distance: UnitOf.Length, unitSystem: UnitSystem)
    }

    /**
     * Used both to convert incoming lengths and to build the reported length; tapping unitText
     * flips it.
     */
    private var unitSystem = UnitSystem.METRIC

    /**
     * mapOf keeps insertion order, and the range lookups depend on these keys ascending:
     * firstOrNull finds the smallest preset above a value.
     */
    private val presetDistances = mapOf(
        Pair(20f, R.id.presetPrecise),
        Pair(100f, R.id.presetFine),
        Pair(500f, R.id.presetMedium),
        Pair(2000f, R.id.presetCoarse),
        Pair(9990f, R.id.presetTerrible),
    )

    private val distanceText: TextView
    private val distanceSlider: Slider
    private val unitText: TextView

    init {
        val layoutInflater = LayoutInflater.from(context)

        val componentView = layoutInflater.inflate(R.layout.component_picker_distance, null)
        setView(componentView)

        // Each lookup uses !!, so a view id missing from the layout throws here.
        distanceText = componentView.findViewById(R.id.distanceText)!!
        distanceSlider = componentView.findViewById(R.id.distanceSlider)!!
        distanceSlider.setStepSize(1f)
        distanceSlider.setValueFrom(0f)
        distanceSlider.setValue(25f)

        // The initial value of 25 picks 100 as the first preset above it, so the slider starts at
        // 0 to 100.
        val nextLargerSliderRange = presetDistances.keys.firstOrNull { it > distanceSlider.getValue() }
        // 9999 is used when the value is at or above the largest preset, 9990.
        updateSliderRange(nextLargerSliderRange ?: 9999f)

        presetDistances.forEach { preset ->
            val chip = componentView.findViewById<Chip>(preset.value)!!
            chip.setOnClickListener {
                // Tapping a chip also clamps the value, so with the slider at 450, tapping the 100
                // chip moves it to 100.
                updateSliderRange(preset.key)
            }
        }

        // Fires on every change, including setValue calls made in code.
        distanceSlider.addOnChangeListener(::updateDistanceText)

        unitText = componentView.findViewById(R.id.unitText)!!
        unitText.setOnClickListener {
            // Only the label and the unit system change, and the number is not converted, so 50
            // metres becomes 50 feet.
            setUnitSystem(if (unitSystem == UnitSystem.METRIC) UnitSystem.IMPERIAL else UnitSystem.METRIC)
        }

        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this)
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this)
    }

    /**
     * The maximum is set before the value is clamped to it, so the value never ends up above the
     * new range.
     */
    private fun updateSliderRange(range: Float) {
        distanceSlider.setValueTo(range)
        distanceSlider.setValue(min(range, distanceSlider.getValue()))
    }

    private fun setUnitSystem(unitSystem: UnitSystem) {
        this.unitSystem = unitSystem

        when (unitSystem) {
            UnitSystem.METRIC -> {
                unitText.setText(R.string.component_distanceRangePicker_header_unit_meters)
            }

            UnitSystem.IMPERIAL -> {
                unitText.setText(R.string.component_distanceRangePicker_header_unit_feet)
            }
        }
    }

    fun setDistance(distance: UnitOf.Length) {
        val distanceValue = unitSystem.distanceValue(distance)

        // The label is set directly, and the slider listener below then rewrites it from the
        // slider's value.
        distanceText.text = ValueRounder.round(distanceValue).toString()
        distanceSlider.setValue(ValueRounder.roundDouble(distanceValue))

        // The range is chosen from the unrounded value; 150 picks 500.
        val nextLargerSliderRange = presetDistances.keys.firstOrNull { it > distanceValue }
        updateSliderRange(nextLargerSliderRange ?: 9999f)
    }

    fun setDistanceAndUnit(distance: UnitOf.Length, unitSystem: UnitSystem) {
        // The unit system is set first so that setDistance converts into the new system.
        setUnitSystem(unitSystem)
        setDistance(distance)
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            BUTTON_NEGATIVE -> {
                cancel()
            }

            BUTTON_POSITIVE -> {
                listener?.let { listener ->
                    listener.onDistanceSelected(
                        unitSystem.distanceUnit(distanceText.text.toString().toIntOrNull() ?: 0),
                        unitSystem
                    )
                }
            }
        }
    }

    override fun show() {
        super.show()
        // The buttons exist only after super.show(), so the handler is replaced here; it reports
        // through onClick, then dismisses.
        getButton(BUTTON_POSITIVE).setOnClickListener { v ->
            onClick(this, BUTTON_POSITIVE)
            dismiss()
        }
    }

    /**
     * value and fromUser are ignored, and the label is read again from the slider.
     */
    private fun updateDistanceText(slider: Slider, value: Float, fromUser: Boolean) {
        distanceText.text = ValueRounder.roundFloat(slider.getValue()).toString()
    }
}
