/*
 * Shows one leg of a simulation and lets the user edit it. onLegSelected fills the views from a
 * Part and attaches click handlers. Speed and altitude edits may first need confirmation, and
 * itinerary-mode edits also cancel any pending update. A confirmed edit writes a new behavior into
 * the Part, and updatePart saves it through simulationManager and rebinds the affected views from
 * the returned part. The open dialog is kept in activeDialog and the pending save in
 * updateDisposable, so teardown can dismiss and cancel them, while split requests and new
 * itinerary modes go to listeners.
 */
package fr.weldavo.elverix.ui.simulation.part

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.digidemic.unitof.UnitOf
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import fr.weldavo.elverix.R
import behavior.AccuracyBehavior
import fr.weldavo.elverix.core.utils.DialogFactory
import fr.weldavo.elverix.core.utils.MarkerBitmapFactory
import fr.weldavo.elverix.components.pickerdialog.SpeedometerPicker
import fr.weldavo.elverix.components.pickerdialog.SpeedometerPickerDialog
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.extensions.formatDistance
import fr.weldavo.elverix.extensions.formatLength
import fr.weldavo.elverix.extensions.formatSpeed
import fr.weldavo.elverix.extensions.setPopupMenu
import fr.weldavo.elverix.extensions.tintDrawable
import fr.weldavo.elverix.extensions.toLength
import fr.weldavo.elverix.extensions.toSpeed
import g4.DistancePickerDialog
import g4.DistanceRangePickerDialog
import g4.ItineraryModeDialogs
import io.reactivex.disposables.Disposable
import q4.Logger
import w5.SchedulerProvider
import z4.FragmentDetailsLegBinding
import behavior.AltitudeBehavior
import behavior.SpeedBehavior

/**
 * part, simulation, unitSystem, settingsManager and simulationManager are used here without being
 * declared, so they come from DetailsFragment.
 */
class DetailsLegFragment : DetailsFragment() {

    /**
     * Receives the split request from the leg menu; the fragment itself does not split anything.
     */
    interface SplitListener {

        fun onSplitRequested(part: Part)

    }

    /**
     * Receives the picked mode together with its part; this fragment only changes the chip text
     * and leaves part.itineraryMode and saving to the listener.
     */
    interface ItineraryModeListener {

        fun onItineraryModeSet(part: Part, itineraryMode: ItineraryMode)

    }

    /**
     * Lazy because requireContext only works once the fragment is attached; both colors resolve on
     * the first bindItineraryMode call.
     */
    private val iconColor by lazy { ResourcesCompat.getColor(requireContext().resources, R.color.primaryColor, null) }
    private val iconRecordColor by lazy { ResourcesCompat.getColor(requireContext().resources, R.color.record, null) }

    /**
     * Holds at most one pending save; each new updatePart or itinerary-mode edit disposes the
     * previous one, so only the latest result rebinds views.
     */
    private var updateDisposable: Disposable? = null
    private lateinit var binding: FragmentDetailsLegBinding
    /**
     * Overwritten by every dialog shown, so onDetach dismisses only the most recent one.
     */
    private var activeDialog: DialogInterface? = null

    var itineraryModeListener: ItineraryModeListener? = null
    var splitListener: SplitListener? = null

    private fun bindAccuracy(part: Part) {
        // The when is an expression over both accuracy kinds: Single shows one formatted length,
        // Range fills a format string with both ends.
        binding.accuracyText.text = when (val behavior = part.accuracyBehavior) {
            is AccuracyBehavior.Single -> behavior.distance.toLength().formatLength(
                requireContext(),
                unitSystem
            )
            is AccuracyBehavior.Range -> getString(
                R.string.simulation_part_leg_action_accuracy_range,
                behavior.from.toLength().formatLength(requireContext(), unitSystem),
                behavior.to.toLength().formatLength(requireContext(), unitSystem)
            )
        }
    }

    private fun bindAltitude(part: Part) {
        // A recorded altitude shows a fixed label instead of a number.
        binding.altitudeText.text = when (val behavior = part.altitudeBehavior) {
            is AltitudeBehavior.Recorded -> getString(R.string.simulation_part_leg_recordedAltitude_value)
            is AltitudeBehavior.Value -> getString(
                R.string.simulation_config_altitude_value,
                behavior.distance.toLength().formatLength(requireContext(), unitSystem)
            )
        }
    }

    private fun bindDuration(part: Part) {
        // For a duration of 3725 seconds this passes 1, 62 % 60 = 2 and 3725 % 60 = 5 as hours,
        // minutes and seconds.
        val duration = part.duration
        binding.durationText.text = requireContext().getString(
            R.string.simulation_part_leg_duration,
            duration.toHours(),
            duration.toMinutes() % 60,
            duration.seconds % 60
        )
    }

    private fun bindItineraryMode(part: Part) {
        binding.itineraryModeChip.text = getString(part.itineraryMode.title)
        // If the vector drawable cannot be created the chip icon becomes null and nothing is
        // tinted; the RECORDED mode gets the record color, every other mode the primary color.
        binding.itineraryModeChip.chipIcon = VectorDrawableCompat.create(resources, part.itineraryMode.drawableRes, null)?.also { drawable ->
            when (part.itineraryMode) {
                ItineraryMode.RECORDED -> drawable.tintDrawable(iconRecordColor)
                else -> drawable.tintDrawable(iconColor)
            }
        }
    }

    private fun bindSpeed(part: Part) {
        binding.speedText.text = when (val behavior = part.speedBehavior) {
            is SpeedBehavior.Value -> behavior.speed.toSpeed().formatSpeed(requireContext(), unitSystem)
            is SpeedBehavior.Recorded -> getString(R.string.simulation_part_leg_recordedSpeed_value)
        }
    }

    /**
     * Disposing first stops an in-flight save from rebinding views while the mode picker is open;
     * confirmation is asked only when the current mode is not selectable.
     */
    private fun confirmItineraryModeChange(action: () -> Unit) {
        updateDisposable?.dispose()
        guardedAction(
            { !it.itineraryMode.selectable },
            R.string.simulation_part_leg_itineraryMode_dialog_wasNotSelectable_title,
            R.string.simulation_part_leg_itineraryMode_dialog_wasNotSelectable_content,
            action
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // binding is lateinit, so onLegSelected and every bind method must run after this.
        binding = FragmentDetailsLegBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The save callbacks write into binding, so they are cancelled together with the view.
        updateDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Dismisses a still-open dialog so its callbacks cannot run after detach.
        activeDialog?.dismiss()
        updateDisposable?.dispose()
        super.onDetach()
    }

    override fun onLegSelected(part: Part) {
        // Integer division: sort 4 or 5 both give 2, so the start marker shows 2 and the end
        // marker 3.
        val sort = part.sort / 2
        // Counts as false when there is no simulation or config.
        val loop = simulation?.config?.loop == true

        val previous = simulation?.getPreviousPart(part)
        // The pause flag is true only when a previous part exists and its pause is greater than
        // zero; the end marker checks the next part the same way.
        binding.startMarker.setImageBitmap(MarkerBitmapFactory.create(requireContext(), sort, false, loop, previous?.pause?.let { it > 0 } == true))

        val next = simulation?.getNextPart(part)
        binding.endMarker.setImageBitmap(MarkerBitmapFactory.create(requireContext(), sort + 1, false, loop, next?.pause?.let { it > 0 } == true))

        // part.distance is read as meters and formatted with 2 as the final argument.
        binding.distanceText.text = UnitOf.Length().fromMeters(part.distance).formatDistance(requireContext(), unitSystem, 2)

        bindDuration(part)
        bindItineraryMode(part)
        bindSpeed(part)
        bindAccuracy(part)
        bindAltitude(part)

        // Handlers are set again on each selection, so they capture the part just shown.
        binding.menuButton.setPopupMenu(R.menu.part_leg) {
            onPartMenuItemSelected(part, it)
        }

        binding.itineraryModeChip.setOnClickListener {
            onItineraryModeClick(part, it)
        }
        binding.speedText.setOnClickListener {
            onSpeedClick(part, it)
        }
        binding.accuracyText.setOnClickListener {
            onAccuracyClick(part, it)
        }
        binding.altitudeText.setOnClickListener {
            onAltitudeClick(part, it)
        }
    }

    // Asks for confirmation first when the guard matches the current part
    private fun guardedAction(isGuarded: (Part) -> Boolean, titleRes: Int, messageRes: Int, action: () -> Unit) {
        // Checks the inherited part, not the one the click handler captured; when it is null
        // nothing happens at all.
        part?.let { part ->
            if (isGuarded(part)) {
                // The action runs only from the dialog's button callback; closing the dialog
                // another way skips it.
                activeDialog = DialogFactory.show(requireContext(), titleRes, messageRes) { dialog, _ ->
                    action()
                    dialog.dismiss()
                }
            } else {
                action()
            }
        }
    }

    private fun onPartMenuItemSelected(part: Part, item: MenuItem): Boolean {
        var consumed = false

        // Only the split entry is consumed; every other item returns false.
        if (item.itemId == R.id.menuSplitInTwo) {
            splitListener?.onSplitRequested(part)
            consumed = true
        }

        return consumed
    }

    private fun onItineraryModeClick(part: Part, ignoredView: View) {
        confirmItineraryModeChange {
            // A mode that is not selectable is passed as null, so the picker starts with nothing
            // chosen.
            activeDialog = ItineraryModeDialogs.show(
                requireContext(),
                currentItineraryMode = if (part.itineraryMode.selectable) part.itineraryMode else null
            ) { itineraryMode ->
                binding.itineraryModeChip.text = getString(itineraryMode.title)
                // Only the chip text is updated here; the icon keeps the old mode until the part
                // is bound again.
                itineraryModeListener?.onItineraryModeSet(part, itineraryMode)
            }
        }
    }

    private fun onSpeedClick(part: Part, ignoredView: View) {
        confirmSpeedChange {
            // The picker spans 0 up to settingsManager.maxSpeed.
            val dialog = SpeedometerPickerDialog(
                requireContext(),
                0,
                settingsManager.maxSpeed,
                null,
                onSpeedSetListener = object : SpeedometerPickerDialog.OnSpeedSetListener {
                    override fun onSpeedSet(
                        picker: SpeedometerPicker,
                        speed: UnitOf.Speed,
                        unitSystem: UnitSystem
                    ) {
                        // Stored in km/h whatever unit system the user picked in; duration is
                        // rebound too because the saved part comes back with it.
                        part.speedBehavior = SpeedBehavior.Value(speed.toKilometersPerHour().toFloat())
                        updatePart {
                            bindSpeed(it)
                            bindDuration(it)
                        }
                    }
                }
            )
            // Only an explicit speed is prefilled; a recorded speed leaves the picker at its
            // default.
            when (val behavior = part.speedBehavior) {
                is SpeedBehavior.Value -> {
                    dialog.setSpeed(behavior.speed.toSpeed(), unitSystem)
                }
                is SpeedBehavior.Recorded -> {
                }
            }
            activeDialog = dialog
            dialog.show()
        }
    }

    /**
     * Unlike speed and altitude, accuracy is edited without any confirmation.
     */
    private fun onAccuracyClick(part: Part, ignoredView: View) {

        val dialog = DistanceRangePickerDialog(
            requireContext(),
            onDistanceSetListener = object : DistanceRangePickerDialog.OnDistanceRangeSetListener {
                override fun onDistanceRangeSet(
                    from: UnitOf.Length,
                    to: UnitOf.Length,
                    unitSystem: UnitSystem
                ) {
                    // Always saved as a Range, so a Single accuracy becomes a Range even when both
                    // ends are equal.
                    part.accuracyBehavior = AccuracyBehavior.Range(
                        from = from.toMeters().toFloat(),
                        to = to.toMeters().toFloat()
                    )
                    updatePart { bindAccuracy(it) }
                }
            }
        )
        when (val behavior = part.accuracyBehavior) {
            is AccuracyBehavior.Range -> {
                dialog.setRange(
                    from = behavior.from.toLength(),
                    to = behavior.to.toLength(),
                    unitSystem = unitSystem
                )
            }
            is AccuracyBehavior.Single -> {
                // A Single value is shown as a range whose ends are equal.
                dialog.setRange(
                    from = behavior.distance.toLength(),
                    to = behavior.distance.toLength(),
                    unitSystem = unitSystem
                )
            }
        }

        activeDialog = dialog
        dialog.show()
    }

    private fun onAltitudeClick(part: Part, ignoredView: View) {
        confirmAltitudeChange {
            val dialog = DistancePickerDialog(
                requireContext(),
                onDistanceSetListener = object : DistancePickerDialog.OnDistanceSetListener {
                    override fun onDistanceSet(distance: UnitOf.Length, unitSystem: UnitSystem) {
                        // Stored in meters, replacing a recorded altitude once the user confirmed.
                        part.altitudeBehavior = AltitudeBehavior.Value(distance.toMeters().toFloat())
                        updatePart { bindAltitude(it) }
                    }
                }
            )
            // A recorded altitude leaves the picker at its default distance.
            when (val behavior = part.altitudeBehavior) {
                is AltitudeBehavior.Value -> {
                    dialog.setDistance(behavior.distance.toLength())
                }
                is AltitudeBehavior.Recorded -> {
                }
            }
            activeDialog = dialog
            dialog.show()
        }
    }

    /**
     * Confirmation is required only while the altitude is still recorded.
     */
    private fun confirmAltitudeChange(action: () -> Unit) {
        guardedAction(
            { it.altitudeBehavior is AltitudeBehavior.Recorded },
            R.string.simulation_part_leg_recordedAltitude_dialog_wasRecorded_title,
            R.string.simulation_part_leg_recordedAltitude_dialog_wasRecorded_content,
            action
        )
    }

    /**
     * Confirmation is required only while the speed is still recorded.
     */
    private fun confirmSpeedChange(action: () -> Unit) {
        guardedAction(
            { it.speedBehavior is SpeedBehavior.Recorded },
            R.string.simulation_part_leg_recordedSpeed_dialog_wasRecorded_title,
            R.string.simulation_part_leg_recordedSpeed_dialog_wasRecorded_content,
            action
        )
    }

    private fun updatePart(onComplete: (Part) -> Unit) {
        // Cancels the previous save; part!! throws if no part is loaded.
        updateDisposable?.dispose()
        updateDisposable = simulationManager
            .updatePart(part!!)
            .observeOn(SchedulerProvider.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                // The success value is the part returned by the manager, and the views are rebound
                // from it.
                Logger.log("Leg %s updated", it)
                onComplete(it)
            }, {
                // Errors are only logged; the Part object was already changed in place before the
                // save.
                Logger.logError("Couldn't update leg %s", it, part!!)
            })
    }

    companion object {

        /**
         * Stores the part id under the key the details fragment reads its part id from.
         */
        fun newInstance(partId: Long): DetailsLegFragment {
            return DetailsLegFragment().apply {
                arguments = Bundle().apply {
                    putLong("DetailsFragment.ARG_PART_ID", partId)
                }
            }
        }
    }
}
