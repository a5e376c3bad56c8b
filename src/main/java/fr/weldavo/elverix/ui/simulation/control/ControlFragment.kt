/*
 * Renders playback controls for a simulation. Each tap goes to SimulationService as a start
 * request tagged with SOURCE, and the controls redraw themselves from events on the shared
 * EventBus. The Simulation is handed in through setSimulation; until then the play/pause tap does
 * nothing and this code never sets the total line. Play/pause state lives in simulationState: it
 * is restored in onCreate, saved in onSaveInstanceState and replaced by each PlaybackStateChanged
 * event, never by the tap itself. The drawables must exist from onAttach and the binding from
 * onCreateView before onViewCreated draws the button and subscribes.
 */
package fr.weldavo.elverix.ui.simulation.control

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.TooltipCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import bus.EventBus
import events.LocationUpdated
import events.PlaybackStateChanged
import app.logging.Logger
import app.preferences.Preferences
import com.digidemic.unitof.UnitOf
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.EntypoIcons
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.drawable.CircleIconDrawable
import app.drawable.MirrorDrawable
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.simulation.SimulationService
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.extensions.formatDecimal
import fr.weldavo.elverix.extensions.formatDistance
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject
import app.databinding.SimulationControlsBinding

/**
 * Shows visual controls to play/pause and tune the current [Simulation].
 */
class ControlFragment : Fragment() {

    private val settings: Preferences by inject()

    /**
     * Read from preferences once, on first use, so a unit change made later is not seen by this
     * instance.
     */
    private val unitSystem: UnitSystem by lazy {
        settings.getUnitSystem()
    }

    /**
     * Null until setSimulation is called; the play/pause click and the total line both skip their
     * work while it is null.
     */
    private var simulation: Simulation? = null

    // 0 means playing, 2 is the initial state
    private var simulationState: Int = 2

    /**
     * Assigned in onCreateView, and reading it before that throws, so every use sits in
     * onViewCreated or in the handlers it subscribes.
     */
    private lateinit var binding: SimulationControlsBinding

    /**
     * Built in onAttach, which runs before onViewCreated, so updatePlayPauseButton can rely on
     * both being set.
     */
    private lateinit var pauseDrawable: Drawable
    private lateinit var playDrawable: Drawable

    fun setSimulation(simulation: Simulation) {
        this.simulation = simulation
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        pauseDrawable = CircleIconDrawable(context, EntypoIcons.entypo_controller_paus)
        playDrawable = CircleIconDrawable(context, EntypoIcons.entypo_controller_play)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no saved bundle, as on first creation, the state falls back to 2, so the button
        // starts with the play icon because only 0 shows pause.
        simulationState = savedInstanceState?.getInt(EXTRAS_STATE) ?: 2
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SimulationControlsBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that after recreation the button shows the last known state before any new
        // PlaybackStateChanged arrives.
        outState.putInt(EXTRAS_STATE, simulationState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.rewindButton.setImageDrawable(
            IconDrawable(context, EntypoIcons.entypo_controller_jump_to_start)
                .colorRes(R.color.divider)
                .sizeRes(R.dimen.simulation_controls_actionButton_size))
        // The slow button reuses the gauge icon wrapped in MirrorDrawable, pairing it with the
        // accelerate button's unmirrored gauge.
        binding.slowButton.setImageDrawable(
            MirrorDrawable(IconDrawable(context, EntypoIcons.entypo_gauge)
                .colorRes(R.color.primaryColor)
                .sizeRes(R.dimen.simulation_controls_actionButton_size)))
        binding.accelerateButton.setImageDrawable(
            IconDrawable(context, EntypoIcons.entypo_gauge)
                .colorRes(R.color.primaryColor)
                .sizeRes(R.dimen.simulation_controls_actionButton_size))
        binding.fastForwardButton.setImageDrawable(
            IconDrawable(context, EntypoIcons.entypo_controller_next)
                .colorRes(R.color.divider)
                .sizeRes(R.dimen.simulation_controls_actionButton_size))

        TooltipCompat.setTooltipText(binding.slowButton, getString(R.string.simulation_control_decelerate_tooltip))
        TooltipCompat.setTooltipText(binding.accelerateButton, getString(R.string.simulation_control_accelerate_tooltip))
        // Draws the button from the restored state right away, since no event may arrive until
        // playback changes.
        updatePlayPauseButton(simulationState)

        binding.rewindButton.setOnClickListener(::onJumpToStartClick)
        binding.slowButton.setOnClickListener(::onDecelerateClick)
        binding.playPauseButton.setOnClickListener(::onPlayPauseClick)
        binding.accelerateButton.setOnClickListener(::onAccelerateClick)
        binding.fastForwardButton.setOnClickListener(::onNextClick)
        binding.speedMultiplierText.setOnClickListener(::onSpeedClick)

        // Handle events on the main thread because the handlers touch views. Each subscription is
        // disposed at the view's ON_DESTROY.
        EventBus.get().observe(PlaybackStateChanged::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<PlaybackStateChanged>(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            .subscribe(::onStateEvent, ::onStateError)

        // Each location update drives the progress bar and the text lines through updateProgress.
        EventBus.get().observe(LocationUpdated::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<LocationUpdated>(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            .subscribe(::onProgressEvent, ::onProgressError)
    }

    /**
     * Sends a pause request when the state is 0 and a play request for the simulation's id
     * otherwise. The icon only flips once a PlaybackStateChanged event arrives.
     */
    private fun onPlayPauseClick(view: View) {
        simulation?.let {
            if (simulationState == 0) {
                SimulationService.startPause(
                    requireContext(),
                    SOURCE
                )
            } else {
                SimulationService.startPlay(
                    requireContext(),
                    it.id,
                    SOURCE
                )
            }
        }
    }

    // TODO: Implement
    private fun onNextClick(view: View) {
        Toast.makeText(context, "Work in progress", Toast.LENGTH_SHORT).show()
    }

    // TODO: Implement
    private fun onJumpToStartClick(view: View) {
        Toast.makeText(context, "Work in progress", Toast.LENGTH_SHORT).show()
    }

    private fun onSpeedClick(view: View?) {
        // Yields 101 choices: 0.05 first, then 0.1 through 10.0 in steps of 0.1 (for example 10 /
        // 10f = 1.0).
        val speeds = (listOf(0.05f) + (1..100)
            .map { it / 10f })

        // No item is preselected (-1). The tapped index picks the ratio from the same list, so
        // index 0 sends 0.05 and index 10 sends 1.0.
        AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(speeds.map { "x $it" }.toTypedArray(), -1) { dialog, which ->
                SimulationService.startSetSpeedRatio(requireContext(), speeds[which], SOURCE)
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Decelerate and accelerate requests carry no ratio, only the source tag.
     */
    private fun onDecelerateClick(view: View) {
        SimulationService.startDecelerate(requireContext(), SOURCE)
    }

    private fun onAccelerateClick(view: View) {
        SimulationService.startAccelerate(requireContext(), SOURCE)
    }

    /**
     * Any state other than 0, including the initial 2, shows the play icon and tooltip.
     */
    private fun updatePlayPauseButton(state: Int) {
        // 0 means playing
        if (state == 0) {
            binding.playPauseButton.setImageDrawable(pauseDrawable)
            TooltipCompat.setTooltipText(binding.playPauseButton, getString(R.string.simulation_control_pause_tooltip))
        } else {
            binding.playPauseButton.setImageDrawable(playDrawable)
            TooltipCompat.setTooltipText(binding.playPauseButton, getString(R.string.simulation_control_play_tooltip))
        }
    }

    /**
     * Stores the new state before redrawing so the next play/pause tap sends the matching request.
     */
    private fun onStateEvent(it: PlaybackStateChanged) {
        simulationState = it.state
        updatePlayPauseButton(it.state)
    }

    /**
     * Errors are only logged. Under RxJava rules the stream ends after an error, so this
     * subscription receives no later state events.
     */
    private fun onStateError(throwable: Throwable) {
        Logger.error("Couldn't handle simulation state", throwable)
    }

    private fun onProgressEvent(it: LocationUpdated) {
        updateProgress(it)
    }

    private fun onProgressError(throwable: Throwable) {
        Logger.error("Couldn't handle mocked location", throwable)
    }

    private fun updateProgress(locationEvent: LocationUpdated) {
        locationEvent.location.apply {
            // Scales progress by 100 and truncates, so 0.456 becomes 45.
            binding.progressBar.progress = (progress * 100).toInt()
            binding.speedMultiplierText.text = getString(R.string.simulation_control_speedMultiplier, formatDecimal(locationEvent.location.speedRatio, 2))
            // Elapsed time is split into whole minutes and leftover seconds, so 125 seconds shows
            // as 2 and 5; distance is converted from meters to the chosen unit system.
            binding.progressStateText.text = getString(
                R.string.simulation_control_elapsed,
                UnitOf.Length().fromMeters(elapsedDistance.toDouble()).formatDistance(requireContext(), unitSystem),
                secondsSinceStart / 60L, secondsSinceStart % 60L)
        }

        // The total line needs the simulation, so it stays untouched until setSimulation has been
        // called.
        simulation?.let {
            val duration = it.getDuration()

            // Total distance is the sum of every leg's distance in meters, converted to the chosen
            // unit system. The duration is split into hours, minutes mod 60 and seconds mod 60, so
            // 3725 seconds gives 1, 2 and 5.
            binding.fullStateText.text = getString(
                R.string.simulation_control_total, UnitOf.Length().fromMeters(it.legs.sumOf { leg -> leg.distance }.toDouble()).formatDistance(requireContext(), unitSystem),
                duration.toHours(), duration.toMinutes() % 60, duration.seconds % 60)
        }
    }

    companion object {
        /**
         * Tag passed with every SimulationService request from this fragment.
         */
        private const val SOURCE = "simulationActivity"

        /**
         * Bundle key under which simulationState survives recreation.
         */
        private const val EXTRAS_STATE = "ControlFragment.EXTRAS_STATE"
    }

}
