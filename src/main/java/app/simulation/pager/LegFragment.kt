/*
 * Shows one waypoint part of the simulation being edited and lets the user change its pause and
 * altitude through picker dialogs, copy its coordinates, or ask for it to be deleted. The base
 * class finds the part and calls onWaypointPart, which fills in the title, icon and buttons. Each
 * dialog writes into the shared part. saveWaypoint then stores it through the repository,
 * refreshes the matching label on the main thread and notifies the LegListener. The open dialog
 * and the pending save are kept in fields so that lifecycle callbacks can dismiss and dispose of
 * them.
 */
package app.simulation.pager

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import com.digidemic.unitof.UnitOf
import app.databinding.SimulationPartWaypointBinding
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.extensions.formatDistance
import fr.weldavo.elverix.extensions.meters
import app.util.DeviceSettings
import app.util.LegIconRenderer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.logging.Logger
import org.threeten.bp.Duration
import app.pickerdialog.DistanceRangePickerDialog
import app.pickerdialog.DurationPicker
import app.pickerdialog.DurationPickerDialog

class LegFragment : SimulationPageFragment(), PopupMenu.OnMenuItemClickListener {
  /**
   * Callbacks to the host: onPartUpdated fires after a successful save, and onDeleteRequested
   * fires from the overflow menu.
   */
  interface LegListener {
    fun onPartUpdated(part: Part)

    fun onDeleteRequested(part: Part)
  }

  /**
   * Set in onCreateView, and every helper that touches views reads it, so those helpers may only
   * run between onCreateView and the destruction of the view.
   */
  private lateinit var binding: SimulationPartWaypointBinding
  /**
   * The last picker shown, kept so that onDetach can dismiss it if it is still open.
   */
  private var dialog: DialogInterface? = null
  /**
   * The pending save, replaced on each save and disposed when the view or fragment goes away, so a
   * late result does not reach views that are gone.
   */
  private var disposable: Disposable? = null
  private var listener: LegListener? = null

  fun setListener(listener: LegListener?) {
    this.listener = listener
  }

  private fun showAltitude(part: Part) {
    val altitude = part.altitude.meters
    binding.altitudeButton.text =
      getString(
        R.string.simulation_part_waypoint_action_altitude,
        altitude.formatDistance(requireContext(), unitSystem),
      )
  }

  private fun showPause(part: Part) {
    val context = requireContext()
    // Integer division, so a part with sort 4 or 5 both get marker number 2.
    val waypointIndex = part.sort / 2
    val isLoop = simulation?.config?.loop == true
    // The last flag changes the marker drawing when the part has any pause at all.
    val iconBitmap = LegIconRenderer.renderMarker(context, waypointIndex, false, isLoop, part.pause > 0)
    binding.markerIcon.setImageBitmap(iconBitmap)
    binding.pauseButton.text =
      when (part.pause) {
        0 -> getString(R.string.simulation_part_waypoint_action_pause_none)
        else ->
          resources.getQuantityString(
            R.plurals.simulation_part_waypoint_action_pause_seconds,
            part.pause,
            part.pause,
          )
      }
  }

  private fun showAltitudeDialog() {
    val context = requireContext()
    val dialog =
      DistanceRangePickerDialog(
          context,
          object : DistanceRangePickerDialog.OnDistanceSelectedListener {
            override fun onDistanceSelected(distance: UnitOf.Length, unitSystem: UnitSystem) {
              // Stored in meters whatever unit the user picked; the unitSystem argument is not
              // used here.
              part?.altitude = distance.toMeters()
              saveWaypoint { saved -> showAltitude(saved) }
            }
          },
        )
        .apply { setDistanceAndUnit((part?.altitude ?: 0.0).meters, unitSystem) }
    this.dialog = dialog
    dialog.show()
  }

  private fun showPauseDialog() {
    val context = requireContext()
    val dialog =
      DurationPickerDialog(
          context,
          object : DurationPickerDialog.OnDurationSetListener {
            override fun onDurationSet(
              picker: DurationPicker,
              hours: Int,
              minutes: Int,
              seconds: Int,
            ) {
              // Adds the picker fields into a total in seconds, so 1 h 2 min 3 s gives 3600 + 120
              // + 3 = 3723.
              part?.pause = (Duration.ofSeconds(seconds.toLong()))
                .plusMinutes(minutes.toLong())
                .plusHours(hours.toLong())
                .seconds
                .toInt()
              saveWaypoint { saved -> showPause(saved) }
            }
          },
        )
        .apply { setTotalSeconds(part?.pause ?: 0) }
    dialog.show()
    this.dialog = dialog
  }

  private fun showMenu(view: View) {
    val context = requireContext()
    // Anchored to the menu button whatever view is passed in; item clicks go to onMenuItemClick.
    val popupMenu = PopupMenu(context, binding.menuButton)
    val menuInflater = popupMenu.menuInflater
    menuInflater.inflate(R.menu.part_waypoint, popupMenu.menu)
    popupMenu.setOnMenuItemClickListener(this)
    popupMenu.show()
  }

  private fun saveWaypoint(listener: (Part) -> Unit) {
    // Cancels a save that is still running so that only the latest edit reports back; with no
    // part, nothing is saved.
    disposable?.dispose()
    part?.let {
      // doOnSuccess first runs the caller's refresh with the saved part, then onUpdateSuccess gets
      // both the local part and the saved one; both run on the main thread because observeOn comes
      // before them.
      disposable =
        simulationRepository
          .updatePart(it)
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSuccess { listener(it) }
          .subscribe(
            { saved -> onUpdateSuccess(it, saved) },
            { error -> onUpdateError(it, error) },
          )
    }
  }

  private fun onUpdateSuccess(part: Part, result: Part) {
    Logger.info("Waypoint %s updated", result)
    // The listener receives the local part object, not the repository's result, which is only
    // logged.
    listener?.onPartUpdated(part)
  }

  private fun onUpdateError(part: Part, throwable: Throwable) {
    // Failures are only logged; the label keeps its old text while the in-memory part keeps the
    // edited value.
    Logger.error("Couldn't update waypoint %s", throwable, part)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    binding = SimulationPartWaypointBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Must come first: the base class finds the part here and calls onWaypointPart, which needs
    // binding to be set already.
    super.onViewCreated(view, savedInstanceState)
    // Only the menu button is wired here; the pause and altitude buttons get their listeners in
    // onWaypointPart once a part is known.
    binding.menuButton.setOnClickListener { showMenu(it) }
  }

  override fun onWaypointPart(part: Part) {
    // Falls back to the formatted latitude and longitude when the part has no address.
    val title =
      part.address
        ?: getString(R.string.simulation_part_waypoint_location, part.latitude, part.longitude)
    binding.titleText.text = title
    binding.pauseButton.setOnClickListener { showPauseDialog() }
    binding.altitudeButton.setOnClickListener { showAltitudeDialog() }
    showPause(part)
    showAltitude(part)
  }

  override fun onDestroyView() {
    // Stops a pending save from calling back into views that are being destroyed.
    disposable?.dispose()
    super.onDestroyView()
  }

  override fun onDetach() {
    // Dismisses a picker left open; disposing the subscription a second time is harmless because
    // RxJava ignores repeated dispose calls.
    dialog?.dismiss()
    disposable?.dispose()
    super.onDetach()
  }

  override fun onMenuItemClick(item: MenuItem): Boolean {
    // With no part loaded, returning false leaves the click unhandled.
    val part = part ?: return false
    return when (item.itemId) {
      R.id.menuCopyCoordinate -> {
        // Copies the coordinates as "latitude,longitude" with no space.
        DeviceSettings.copyToClipboard(
          requireContext(),
          "Gps coordinates",
          "${part.latitude},${part.longitude}",
        )
        Toast.makeText(
            requireContext(),
            R.string.simulation_part_waypoint_menu_copyCoordinate_copied,
            Toast.LENGTH_SHORT,
          )
          .show()
        true
      }

      R.id.menuDelete -> {
        // The deletion itself is left to the listener, and nothing happens if no listener is set.
        listener?.onDeleteRequested(part)
        true
      }

      else -> false
    }
  }

  companion object {
    fun newInstance(partId: Long) =
      LegFragment().apply {
        // The key must match the one SimulationPageFragment.onViewCreated reads, or no part will
        // be found.
        arguments = bundleOf("DetailsFragment.ARG_PART_ID" to partId)
      }
  }
}
