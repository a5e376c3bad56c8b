/*
 * Shows one waypoint of a simulation and lets the user change its pause and altitude through
 * picker dialogs, or delete it and copy its coordinates from a popup menu. Once onWaypointSelected
 * fills the view and wires the buttons, each dialog result is written into the inherited part,
 * saved through simulationManager, and the changed view is refreshed on the main thread before
 * listener is told. activeDialog and partUpdateDisposable hold the open dialog and the pending
 * save so both can be ended on detach.
 */
package fr.weldavo.elverix.ui.simulation.part

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import bundles.withLong
import com.digidemic.unitof.UnitOf
import databinding.FragmentDetailsWaypointBinding
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.utils.ClipboardHelper
import fr.weldavo.elverix.core.utils.MarkerBitmapFactory
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.extensions.format
import fr.weldavo.elverix.extensions.metersToLength
import io.reactivex.disposables.Disposable
import logging.Logger
import org.threeten.bp.Duration
import picker.AltitudePickerDialog
import picker.DurationPicker
import picker.DurationPickerDialog
import rx.MainThreadSchedulers

class DetailsWaypointFragment : DetailsFragment(), PopupMenu.OnMenuItemClickListener {

    private lateinit var binding: FragmentDetailsWaypointBinding

    /**
     * Host callbacks for deletes and finished saves; while null, those events are dropped without
     * error.
     */
    var listener: PartActionListener? = null

    /**
     * Only the most recently opened picker is kept here, so onDetach dismisses just that one.
     */
    private var activeDialog: DialogInterface? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDetailsWaypointBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new PopupMenu is built on every tap, and its clicks are handled by onMenuItemClick
        // below.
        binding.menuButton.setOnClickListener {
            val iconContext: Context
            val anchor: View = binding.menuButton
            iconContext = requireContext()
            PopupMenu(iconContext, anchor).run {
                menuInflater.inflate(R.menu.part_waypoint, menu)
                setOnMenuItemClickListener(this@DetailsWaypointFragment)
                show()
            }
        }
    }

    /**
     * Dismissing the dialog and disposing the save keeps their callbacks from reaching a detached
     * fragment.
     */
    override fun onDetach() {
        activeDialog?.dismiss()
        partUpdateDisposable?.dispose()
        super.onDetach()
    }

    override fun onDestroyView() {
        partUpdateDisposable?.dispose()
        super.onDestroyView()
    }

    /**
     * When part has no address, its latitude and longitude are formatted instead. The buttons only
     * get handlers here, so they do nothing until a waypoint is shown.
     */
    override fun onWaypointSelected(part: Part) {
        binding.locationText.text = part.address ?: getString(R.string.simulation_part_waypoint_location, part.latitude, part.longitude)
        binding.pauseButton.setOnClickListener { onPauseButtonClicked() }
        binding.altitudeButton.setOnClickListener { onAltitudeClicked() }
        showPauseInfo(part)
        showAltitude(part)
    }

    private fun showAltitude(part: Part) {
        val altitude = metersToLength(part.altitude)
        binding.altitudeButton.text = getString(R.string.simulation_part_waypoint_action_altitude, altitude.format(requireContext(), unitSystem))
    }

    private fun showPauseInfo(part: Part) {
        // The marker label is part.sort / 2 (sort 6 gives 3), loop counts as false without a
        // simulation or config, and a positive pause selects the paused marker.
        binding.markerIcon.setImageBitmap(MarkerBitmapFactory.createMarker(requireContext(), part.sort / 2, false, simulation?.config?.loop ?: false, part.pause > 0))
        binding.pauseButton.text = if (part.pause == 0) {
            getString(R.string.simulation_part_waypoint_action_pause_none)
        } else {
            // The pause count picks the plural form and fills it, so a pause of 90 shows the
            // seconds wording with 90.
            resources.getQuantityString(R.plurals.simulation_part_waypoint_action_pause_seconds, part.pause, part.pause)
        }
    }

    private fun onAltitudeClicked() {
        activeDialog = AltitudePickerDialog(requireContext(), object : AltitudePickerDialog.OnDistanceSetListener {
            override fun onDistanceSet(distance: UnitOf.Length, unitSystem: UnitSystem) {
                // Altitude is always stored in meters, whatever unit the picker used.
                part?.altitude = distance.toMeters()
                updatePart { showAltitude(it) }
            }
        }).also {
            // The dialog opens on the current altitude, or 0 when there is no part.
            it.setDistance(metersToLength(part?.altitude ?: 0.0), unitSystem)
            it.show()
        }
    }

    private fun onPauseButtonClicked() {
        activeDialog = DurationPickerDialog(requireContext(), object :
                DurationPickerDialog.OnDurationSetListener {
            override fun onDurationSet(label: DurationPicker?, hours: Int, minutes: Int, seconds: Int) {
                // Hours, minutes and seconds become one total in seconds, so 1 h 2 min 5 s stores
                // 3725.
                part?.pause = Duration.ofSeconds(seconds.toLong()).plusMinutes(minutes.toLong()).plusHours(hours.toLong()).seconds.toInt()
                updatePart { showPauseInfo(it) }
            }
        }).also {
            it.setDuration(part?.pause ?: 0)
            it.show()
        }
    }

    private var partUpdateDisposable: Disposable? = null

    /**
     * Disposing the earlier save first means only the latest edit refreshes the view and notifies.
     * With no part nothing is saved, and refresher receives the saved part on the main thread.
     */
    private fun updatePart(refresher: (Part) -> Unit) {
        partUpdateDisposable?.dispose()
        part?.also { part ->
            partUpdateDisposable = simulationManager.updatePart(part)
                    .observeOn(MainThreadSchedulers.mainThread())
                    .doOnSuccess { refresher(it) }
                    .subscribe({ Logger.debug("Waypoint %s updated", it); listener?.onPartUpdated(part) }) { Logger.error("Couldn't update waypoint %s", it, part) }
        }
    }

    /**
     * Returns true for handled items, and false when there is no part or the item is unknown.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean = part?.let {
        when (item.itemId) {
            // Delete counts as handled even when listener is null.
            R.id.menuDelete -> listener?.onDeleteRequested(it).let { true }
            R.id.menuCopyCoordinate -> {
                ClipboardHelper.copyToClipboard(requireContext(), "Gps coordinates", "${it.latitude},${it.longitude}")
                Toast.makeText(requireContext(), R.string.simulation_part_waypoint_menu_copyCoordinate_copied, Toast.LENGTH_SHORT).show()
                true
            }
            else -> false
        }
    } ?: false

    companion object {
        fun newInstance(partId: Long): DetailsWaypointFragment = DetailsWaypointFragment().apply {
            arguments = Bundle().withLong("DetailsFragment.ARG_PART_ID", partId)
        }
    }

    /**
     * onPartUpdated receives the locally edited part instance, not the value emitted by the save.
     */
    interface PartActionListener {
        fun onDeleteRequested(part: Part)

        fun onPartUpdated(part: Part)
    }
}
