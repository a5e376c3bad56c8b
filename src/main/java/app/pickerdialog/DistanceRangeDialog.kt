/*
 * Shows a dialog for picking a distance range on a RangeSlider. Two labels mirror the slider's
 * ends, preset chips set the slider's maximum, and a unit label toggles between metric and
 * imperial. Callers seed it with setRange or setRangeAndUnit, which turn lengths into numbers in
 * the current unit system, so the unit must be set before the range. On OK, the label texts rather
 * than the slider are parsed back into lengths and passed to the listener, smaller length first.
 */
package app.pickerdialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import util.ValueRounder
import com.digidemic.unitof.UnitOf
import com.google.android.material.chip.Chip
import com.google.android.material.slider.RangeSlider
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.UnitSystem

class DistanceRangeDialog(context: Context, private var listener: OnRangeSelectedListener?) : AlertDialog(context), DialogInterface.OnClickListener {

    interface OnRangeSelectedListener {
        fun onRangeSelected(from: UnitOf.Length, to: UnitOf.Length, unitSystem: UnitSystem)
    }

    /**
     * Keys stay in ascending order because mapOf keeps insertion order, and the maximum lookups
     * rely on that by taking the first key above the upper value.
     */
    private val presets : Map<Float,Int> = mapOf<Float,Int>(
        20f to R.id.presetPrecise,
        100f to R.id.presetFine,
        500f to R.id.presetMedium,
        2_000f to R.id.presetCoarse,
        9_990f to R.id.presetTerrible
    )

    private lateinit var slider: RangeSlider
    private lateinit var fromText: TextView
    private lateinit var toText: TextView
    private lateinit var unitText: TextView

    init {
        LayoutInflater.from(context).run {
            val view = inflate(R.layout.component_picker_distance_range, null)
            setView(view)
            fromText = view.findViewById(R.id.fromText)!!
            toText = view.findViewById(R.id.toText)!!
            slider = view.findViewById<RangeSlider>(R.id.distanceRange)!!.apply {
                stepSize = 1f
                valueFrom = 0f
                values = ArrayList<Float>().apply { add(1f); add(3f) }
            }
            // The slider maximum is the smallest preset above the upper value
            val max = presets.keys.firstOrNull { it > slider.values[1] } ?: 9999f
            // With the starting values 1 and 3, the first key above 3 is 20, so the slider opens
            // spanning 0 to 20.
            clampToMax(max)
            for (preset in presets) {
                // Picking a preset caps the slider at that key and pulls any thumb above it down
                // to the cap.
                view.findViewById<Chip>(preset.value)!!.setOnClickListener {
                    clampToMax(preset.key)
                }
            }
            // Keeps the labels in step with the thumbs, and these labels are what onClick later
            // reads.
            slider.addOnChangeListener { changedSlider: RangeSlider, _: Float, _: Boolean ->
                fromText.text = ValueRounder.roundFloat(changedSlider.values[0]).toString()
                toText.text = ValueRounder.roundFloat(changedSlider.values[1]).toString()
            }

            unitText = view.findViewById(R.id.unitText)!!
            // Only the stored unit and its label change here, and the slider values and labels are
            // not converted.
            unitText.setOnClickListener {
                setUnitSystem(if (unitSystem == UnitSystem.METRIC) UnitSystem.IMPERIAL else UnitSystem.METRIC)
            }
            setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this@DistanceRangeDialog)
            setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this@DistanceRangeDialog)
        }
    }


    fun setRange(from: UnitOf.Length, to: UnitOf.Length) {
        val fromValue = unitSystem.distanceValue(from)
        val toValue = unitSystem.distanceValue(to)
        // Reversed input is handled by calling again with the two ends swapped.
        if (fromValue > toValue) {
            setRange(to, from)
            return
        }
        fromText.text = ValueRounder.round(fromValue).toString()
        toText.text = ValueRounder.round(toValue).toString()
        slider.values = ArrayList<Float>().apply { add(ValueRounder.round(fromValue).toFloat()); add(ValueRounder.round(toValue).toFloat()) }
        // An upper value of 150 picks 500, while one of 9,990 or more finds no larger preset and
        // falls back to 9999.
        val max = presets.keys.firstOrNull { (toValue < it) } ?: 9999f
        clampToMax(max)
    }

    private fun clampToMax(maxValue: Float) {
        slider.valueTo = maxValue
        // Both thumbs are lowered to the new maximum so that neither lies above valueTo.
        val newValues = listOf(minOf(maxValue, slider.values[0]), minOf(maxValue, slider.values[1]))
        slider.values = newValues
    }

    private var unitSystem = UnitSystem.METRIC

    private fun setUnitSystem(unitSystem: UnitSystem) {
        this.unitSystem = unitSystem
        when (unitSystem) {
            UnitSystem.IMPERIAL -> unitText.setText(R.string.component_distanceRangePicker_header_unit_feet)
            UnitSystem.METRIC -> unitText.setText(R.string.component_distanceRangePicker_header_unit_meters)
        }
    }

    fun setRangeAndUnit(from: UnitOf.Length, to: UnitOf.Length, unitSystem: UnitSystem) {
        setUnitSystem(unitSystem)
        setRange(from, to)
    }

    override fun show() {
        super.show()
        // The positive button can only be fetched after super.show(), and its replacement handler
        // calls onClick and then dismisses.
        getButton(BUTTON_POSITIVE).setOnClickListener { onClick(this, BUTTON_POSITIVE); dismiss() }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            BUTTON_POSITIVE -> {
                // Label text that does not parse as a whole number becomes 0 before it is
                // converted back to a length.
                val fromValue = unitSystem.distanceUnit(fromText.text.toString().toIntOrNull() ?: 0)
                val toValue = unitSystem.distanceUnit(toText.text.toString().toIntOrNull() ?: 0)
                notifyListener(fromValue, toValue)
            }
            BUTTON_NEGATIVE -> {
                cancel()
            }
        }
    }

    private fun notifyListener(from: UnitOf.Length, to: UnitOf.Length) {
        // Compares in the current unit so the listener always receives the smaller length first.
        if (unitSystem.distanceValue(from) > unitSystem.distanceValue(to)) {
            listener?.onRangeSelected(to, from, unitSystem)
        } else {
            listener?.onRangeSelected(from, to, unitSystem)
        }
    }
}
