/*
 * Shows one leg of a simulation and lets the user edit it. onLegPart fills the marker icons,
 * distance, duration and the mode, speed, accuracy and altitude buttons from a Part, and binds
 * each button to that Part. Editing runs in a fixed order: click, then an optional yes/no
 * confirmation, then a picker dialog, then a listener that changes the Part. The listener then
 * calls subscribePart, which saves the part through simulationRepository and rebinds only the
 * affected views on the main thread. Mode and split choices are not saved here; they go to the
 * host's listeners. The dialog and disposable fields hold the open dialog and the pending save,
 * and are released in onDestroyView and onDetach.
 */
package app.simulation.pager

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import behavior.AccuracyBehavior
import behavior.AltitudeBehavior
import behavior.SpeedBehavior
import app.databinding.SimulationPartLegBinding
import androidx.core.os.bundleOf
import app.logging.Logger
import app.pickerdialog.DistanceRangeDialog
import app.pickerdialog.DistanceRangePickerDialog
import app.pickerdialog.ItineraryModePickerDialog
import app.util.Dialogs
import app.util.LegIconRenderer
import com.digidemic.unitof.UnitOf
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import fr.weldavo.elverix.R
import fr.weldavo.elverix.components.pickerdialog.SpeedometerPicker
import fr.weldavo.elverix.components.pickerdialog.SpeedometerPickerDialog
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.extensions.applyColorFilter
import fr.weldavo.elverix.extensions.formatDistance
import fr.weldavo.elverix.extensions.formatLongDistance
import fr.weldavo.elverix.extensions.formatSpeed
import fr.weldavo.elverix.extensions.kmph
import fr.weldavo.elverix.extensions.meters
import fr.weldavo.elverix.extensions.setPopupMenu
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class WaypointFragment : SimulationPageFragment() {

    /**
     * Set by the host through setModeListener; while null, mode picks still update the button text
     * but reach no one else.
     */
    private var modeListener: WaypointListener? = null
    /**
     * Receives split requests from the popup menu; while null, choosing split does nothing but
     * still consumes the click.
     */
    private var splitListener: WaypointCallback? = null

    private lateinit var binding: SimulationPartLegBinding

    /**
     * Holds only the most recently created dialog, so onDetach dismisses just that one; any
     * earlier dialog reference is overwritten.
     */
    private var dialog: DialogInterface? = null
    /**
     * Holds at most one pending save, because subscribePart disposes the previous one before it
     * starts another.
     */
    private var disposable: Disposable? = null

    /**
     * Lazy, so the colour is read on first use and cached; requireContext throws if that first use
     * happens while the fragment is detached.
     */
    private val primaryColor by lazy {
        ResourcesCompat.getColor(requireContext().resources, R.color.primaryColor, null)
    }
    private val recordColor by lazy {
        ResourcesCompat.getColor(requireContext().resources, R.color.record, null)
    }

    /**
     * binding is lateinit, so calling onLegPart before the view exists throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SimulationPartLegBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Stops a pending save so its callback cannot rebind views that no longer exist.
     */
    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onDetach() {
        dialog?.dismiss()
        disposable?.dispose()
        super.onDetach()
    }

    fun setModeListener(listener: WaypointListener?) {
        this.modeListener = listener
    }

    override fun onLegPart(part: Part) {
        // Integer division maps part.sort to marker numbers, for example sort 5 gives previous
        // marker 2 and next marker 3. The pause flag is true only when the neighbouring part has a
        // pause above 0; a missing simulation or neighbour counts as 0, and a missing config
        // counts as no loop.
        binding.previousMarkerIcon.setImageBitmap(
            LegIconRenderer.renderMarker(
                requireContext(),
                part.sort / 2,
                false,
                simulation?.config?.loop ?: false,
                (simulation?.getPreviousPart(part)?.pause ?: 0) > 0
            )
        )
        binding.nextMarkerIcon.setImageBitmap(
            LegIconRenderer.renderMarker(
                requireContext(),
                (part.sort / 2) + 1,
                false,
                simulation?.config?.loop ?: false,
                (simulation?.getNextPart(part)?.pause ?: 0) > 0
            )
        )
        // part.distance is in meters and is formatted in the user's unit system, with 2 passed as
        // the last argument.
        binding.distanceText.text =
            UnitOf.Length().fromMeters(part.distance.toDouble()).formatLongDistance(
                requireContext(),
                unitSystem,
                2
            )
        bindDuration(part)
        bindMode(part)
        bindSpeed(part)
        bindAccuracy(part)
        bindAltitude(part)

        // Each lambda captures this Part, so a later onLegPart call replaces the handlers and
        // later clicks act on the newer Part.
        binding.menuButton.setPopupMenu(R.menu.part_leg) { item -> onMenuItemClick(part, item) }
        binding.itineraryModeButton.setOnClickListener { view -> onModeClick(part, view) }
        binding.speedButton.setOnClickListener { view -> onSpeedClick(part, view) }
        binding.accuracyButton.setOnClickListener { view -> onAccuracyClick(part, view) }
        binding.altitudeButton.setOnClickListener { view -> onAltitudeClick(part, view) }
    }

    fun setSplitListener(listener: WaypointCallback?) {
        this.splitListener = listener
    }

    private fun onMenuItemClick(part: Part, item: MenuItem): Boolean {
        // Only the split item is handled here; returning false leaves other menu items to default
        // handling.
        if (item.itemId == R.id.menuSplitInTwo) {
            splitListener?.onSplit(part)
            return true
        }
        return false
    }

    private fun onModeClick(part: Part, ignored: View) {
        confirmModeChange { showModePicker(part) }
    }

    private fun showModePicker(part: Part) {
        // Preselects the current mode only when it is selectable; otherwise the picker opens with
        // null as its initial value.
        dialog = ItineraryModePickerDialog.createDialog(requireContext(), if (part.itineraryMode.selectable) part.itineraryMode else null) { mode -> applyMode(part, mode) }
    }

    private fun applyMode(part: Part, mode: ItineraryMode) {
        // Only the text is refreshed, not the chip icon, and there is no repository call here, so
        // the change reaches nothing beyond modeListener.
        binding.itineraryModeButton.text = getString(mode.title)
        modeListener?.onModeChanged(part, mode)
    }

    private fun onSpeedClick(part: Part, ignored: View) {
        confirmRecordedSpeed { showSpeedPicker(part) }
    }

    private fun showSpeedPicker(part: Part) {
        val maxSpeed = preferences.getMaxSpeed()
        // The picker's range is 0 to the maxSpeed in preferences.
        val picker = SpeedometerPickerDialog(requireContext(), 0, maxSpeed, null, SpeedPickerListener(part, this))

        when (val behavior = part.speedBehavior) {
            is SpeedBehavior.FixedSpeed -> {
                // Fixed speeds are stored in km/h; SpeedPickerListener converts the picked speed
                // back with toKilometersPerHour, so the stored unit stays km/h.
                picker.updateFromSpeed(behavior.speed.kmph, unitSystem)
            }
            is SpeedBehavior.SpeedBehaviorRecorded -> {
                // Nothing to do
            }
        }

        dialog = picker
        picker.show()
    }

    private fun onAccuracyClick(part: Part, view: View) {
        // Unlike speed and altitude, accuracy opens its picker with no confirmation. A fixed
        // accuracy is shown as a range with equal ends, for example 10 m becomes 10 to 10 m.
        val picker = DistanceRangeDialog(requireContext(), AccuracyPickerListener(part, this))
        when (val behavior = part.accuracyBehavior) {
            is AccuracyBehavior.AccuracyRange -> {
                picker.setRangeAndUnit(behavior.from.meters, behavior.to.meters, unitSystem)
            }
            is AccuracyBehavior.FixedAccuracy -> {
                picker.setRangeAndUnit(behavior.distance.meters, behavior.distance.meters, unitSystem)
            }
        }

        dialog = picker
        picker.show()
    }

    private fun onAltitudeClick(part: Part, ignored: View) {
        confirmRecordedAltitude { showAltitudePicker(part) }
    }

    private fun showAltitudePicker(part: Part) {
        // A recorded altitude leaves the picker at its own default; only a fixed altitude is
        // preset.
        val picker = DistanceRangePickerDialog(requireContext(), AltitudePickerListener(part, this))
        when (val behavior = part.altitudeBehavior) {
            is AltitudeBehavior.FixedAltitude -> {
                picker.setDistance(behavior.distance.meters)
            }
            is AltitudeBehavior.AltitudeBehaviorRecorded -> {
                // Nothing to do.
            }
        }

        dialog = picker
        picker.show()
    }

    private fun bindSpeed(part: Part) {
        binding.speedButton.text = when (val behavior = part.speedBehavior) {
            is SpeedBehavior.SpeedBehaviorRecorded -> getString(R.string.simulation_part_leg_recordedSpeed_value)
            is SpeedBehavior.FixedSpeed -> {
                behavior.speed.kmph.formatSpeed(requireContext(), unitSystem)
            }
        }
    }

    private fun bindMode(part: Part) {
        binding.itineraryModeButton.text = getString(part.itineraryMode.title)
        // create can return null, and the chip then has no icon. The RECORDED mode is tinted with
        // the record colour and every other mode with the primary colour.
        binding.itineraryModeButton.chipIcon = VectorDrawableCompat.create(resources, part.itineraryMode.drawableRes, null)?.apply {
            when (part.itineraryMode) {
                ItineraryMode.RECORDED -> {
                    applyColorFilter(recordColor)
                }
                else -> {
                    applyColorFilter(primaryColor)
                }
            }
        }
    }

    private fun bindAccuracy(part: Part) {
        binding.accuracyButton.text = when (val behavior = part.accuracyBehavior) {
            is AccuracyBehavior.AccuracyRange -> {
                getString(
                    R.string.simulation_part_leg_action_accuracy_range,
                    behavior.from.meters.formatDistance(requireContext(), unitSystem),
                    behavior.to.meters.formatDistance(requireContext(), unitSystem)
                )
            }
            is AccuracyBehavior.FixedAccuracy -> {
                behavior.distance.meters.formatDistance(requireContext(), unitSystem)
            }
        }
    }

    /**
     * Hours are not wrapped, but minutes and seconds are. For example, 3725 s gives 1 hour, 62 %
     * 60 = 2 minutes and 3725 % 60 = 5 seconds, while 90000 s gives 25 hours.
     */
    private fun bindDuration(part: Part) {
        val duration = part.getDuration()
        binding.durationText.text = requireContext()
            .getString(
                R.string.simulation_part_leg_duration,
                duration.toHours(),
                duration.toMinutes() % 60,
                duration.seconds % 60
            )
    }

    private fun bindAltitude(part: Part) {
        binding.altitudeButton.text = when (val behavior = part.altitudeBehavior) {
            is AltitudeBehavior.AltitudeBehaviorRecorded -> {
                getString(R.string.simulation_part_leg_recordedAltitude_value)
            }
            is AltitudeBehavior.FixedAltitude -> {
                getString(
                    R.string.simulation_config_altitude_value,
                    behavior.distance.meters.formatDistance(requireContext(), unitSystem)
                )
            }
        }
    }

    private fun confirmModeChange(action: () -> Unit) {
        // Cancels any pending save before the mode flow starts; the speed and altitude flows leave
        // it running until subscribePart replaces it.
        disposable?.dispose()
        showConfirmDialog(
            { part -> !part.itineraryMode.selectable },
            R.string.simulation_part_leg_itineraryMode_dialog_wasNotSelectable_title,
            R.string.simulation_part_leg_itineraryMode_dialog_wasNotSelectable_content,
            action
        )
    }

    private fun confirmRecordedSpeed(action: () -> Unit) {
        showConfirmDialog(
            { part -> part.speedBehavior is SpeedBehavior.SpeedBehaviorRecorded },
            R.string.simulation_part_leg_recordedSpeed_dialog_wasRecorded_title,
            R.string.simulation_part_leg_recordedSpeed_dialog_wasRecorded_content,
            action
        )
    }

    private fun confirmRecordedAltitude(action: () -> Unit) {
        showConfirmDialog(
            { part -> part.altitudeBehavior is AltitudeBehavior.AltitudeBehaviorRecorded },
            R.string.simulation_part_leg_recordedAltitude_dialog_wasRecorded_title,
            R.string.simulation_part_leg_recordedAltitude_dialog_wasRecorded_content,
            action
        )
    }

    // Asks for confirmation before running the action when the condition holds for the current part.
    private fun showConfirmDialog(
            condition: (Part) -> Boolean,
            @StringRes title: Int,
            @StringRes message: Int,
            action: () -> Unit
    ) {
        // The condition is checked against the fragment's part property, while the action uses the
        // Part captured in onLegPart. If part is null, nothing runs. Otherwise the action runs at
        // once, or only after the user answers yes when the condition holds.
        part?.let { part ->
            if (condition(part)) {
                dialog = Dialogs.createYesNoDialogFromResources(requireContext(), title, message) { d, _ ->
                    action()
                    d.dismiss()
                }
                // Returns early so that the action waits for the yes answer instead of also
                // running immediately.
                return
            }
            action()
        }
    }

    /**
     * Saves the fragment's part property, which must be non-null or part!! throws. The picker
     * listeners have already changed the Part they captured before calling this. Results arrive on
     * the main thread so that views can be rebound, and AutoDispose ends the subscription at
     * ON_DESTROY.
     */
    private fun subscribePart(action: (Part) -> Unit) {
        disposable?.dispose()
        disposable = simulationRepository
            .updatePart(part!!)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(
                { part -> notifyPartUpdated(action, part) },
                { error ->
                    logUpdateError(error)
                })
    }

    /**
     * The rebind uses the Part emitted by the repository, not the one the listener changed.
     */
    private fun notifyPartUpdated(action: (Part) -> Unit, part: Part) {
        Logger.info("Leg %s updated", part)
        action(part)
    }

    /**
     * On failure only a log entry is written; the views keep their old text although the Part
     * object is already changed. part!! throws if part became null.
     */
    private fun logUpdateError(error: Throwable) {
        Logger.error("Couldn't update leg %s", error, part!!)
    }

    /**
     * Implemented by the host to handle the split menu item for a given Part.
     */
    interface WaypointCallback {
        fun onSplit(part: Part)
    }

    /**
     * Implemented by the host to receive a mode chosen in the picker along with its Part.
     */
    interface WaypointListener {
        fun onModeChanged(part: Part, mode: ItineraryMode)
    }

    /**
     * Holds the Part and the fragment so that the dialog callback can change that Part and then
     * trigger the save through the fragment.
     */
    private class SpeedPickerListener(private val part: Part, private val fragment: WaypointFragment) : SpeedometerPickerDialog.SpeedSelectedListener {

        override fun onSpeedPicked(picker: SpeedometerPicker, speed: UnitOf.Speed, unitSystem: UnitSystem) {
            // Stored as a float in km/h, so a pick of 10 mph becomes about 16.09. The duration is
            // rebound too, because it is read from the saved part's getDuration.
            part.speedBehavior = SpeedBehavior.FixedSpeed(speed.toKilometersPerHour().toFloat())
            fragment.subscribePart {
                fragment.bindSpeed(it)
                fragment.bindDuration(it)
            }
        }
    }

    private class AccuracyPickerListener(private val part: Part, private val fragment: WaypointFragment) : DistanceRangeDialog.OnRangeSelectedListener {

        override fun onRangeSelected(from: UnitOf.Length, to: UnitOf.Length, unitSystem: UnitSystem) {
            // Always writes a range, even when both ends are equal, so a former FixedAccuracy
            // becomes an AccuracyRange after any pick.
            part.accuracyBehavior = AccuracyBehavior.AccuracyRange(from.toMeters().toFloat(), to.toMeters().toFloat())
            fragment.subscribePart { fragment.bindAccuracy(it) }
        }
    }

    private class AltitudePickerListener(private val part: Part, private val fragment: WaypointFragment) : DistanceRangePickerDialog.OnDistanceSelectedListener {

        override fun onDistanceSelected(distance: UnitOf.Length, unitSystem: UnitSystem) {
            // Any pick replaces a recorded altitude with a fixed one in meters; only the altitude
            // button is rebound.
            part.altitudeBehavior = AltitudeBehavior.FixedAltitude(distance.toMeters().toFloat())
            fragment.subscribePart { fragment.bindAltitude(it) }
        }
    }

    companion object Factory {

        /**
         * Stores partId under the literal key "DetailsFragment.ARG_PART_ID"; any code that reads
         * the argument must use exactly this string.
         */
        fun newInstance(partId: Long): WaypointFragment {
            val fragment = WaypointFragment()
            val arguments = bundleOf(
                "DetailsFragment.ARG_PART_ID" to partId
            )
            fragment.arguments = arguments
            return fragment
        }
    }
}
