/*
 * Lets the user edit a simulation's itinerary mode, speed, accuracy and altitude through four
 * buttons, each opening a picker dialog pre-filled from the shared SimulationEditor. When a value
 * is picked, it is written to the editor and to the simulation's config. The config is then saved
 * through SimulationRepository, and the button label is refreshed on the main thread once the save
 * succeeds. setSimulation must come after onCreateView, because it reads the binding. Pending
 * saves are disposed and any open dialog is dismissed as the view and fragment go away.
 */
package fr.weldavo.elverix.ui.simulation.config

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import behavior.AccuracyBehavior
import behavior.AccuracyBehavior.AccuracyRange
import behavior.AccuracyBehavior.FixedAccuracy
import behavior.AltitudeBehavior
import behavior.AltitudeBehavior.AltitudeBehaviorRecorded
import behavior.AltitudeBehavior.FixedAltitude
import behavior.SpeedBehavior
import behavior.SpeedBehavior.FixedSpeed
import behavior.SpeedBehavior.SpeedBehaviorRecorded
import com.digidemic.unitof.UnitOf
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDispose
import app.databinding.SimulationConfigBinding
import fr.weldavo.elverix.R
import fr.weldavo.elverix.components.pickerdialog.SpeedometerPicker
import fr.weldavo.elverix.components.pickerdialog.SpeedometerPickerDialog
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationConfig
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import fr.weldavo.elverix.extensions.applyColorFilter
import fr.weldavo.elverix.extensions.formatDistance
import fr.weldavo.elverix.extensions.formatSpeed
import fr.weldavo.elverix.extensions.kmph
import fr.weldavo.elverix.extensions.meters
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.logging.Logger
import org.koin.android.ext.android.inject
import app.pickerdialog.DistanceRangeDialog
import app.pickerdialog.DistanceRangePickerDialog
import app.pickerdialog.ItineraryModePickerDialog
import app.preferences.Preferences
import app.ui.BaseFragment
import app.ui.SimulationEditor

class ConfigFragment : BaseFragment() {
    /**
     * Null until setSimulation is called; subscribeConfig requires it to be set, along with its
     * config.
     */
    private var simulation: Simulation? = null
    private var configDisposable: Disposable? = null
    /**
     * Holds only the most recently opened dialog, so onDetach can dismiss it.
     */
    private var dialog: DialogInterface? = null

    private lateinit var binding: SimulationConfigBinding

    private val primaryColor by lazy {
        ResourcesCompat.getColor(requireContext().resources, R.color.primaryColor, null)
    }

    private val recordColor by lazy {
        ResourcesCompat.getColor(requireContext().resources, R.color.record, null)
    }

    private val simulationRepository: SimulationRepository by inject()
    private val settings: Preferences by inject()
    private val simulationEditor: SimulationEditor by inject()
    /**
     * Read once per fragment instance, so a unit change made in settings while this fragment lives
     * is not reflected in labels or dialogs.
     */
    private val unitSystem by lazy {
        settings.getUnitSystem()
    }

    /**
     * Fills all four labels from the editor's current state and wires the click handlers; each
     * call re-registers the same listeners.
     */
    fun setSimulation(simulation: Simulation) {
        this.simulation = simulation
        setupListeners()
    }

    private fun setupListeners() {
        updateModeChip()
        updateSpeedLabel()
        updateAccuracyLabel()
        updateAltitudeLabel()

        binding.itineraryModeButton.setOnClickListener { onModeClick(it) }
        binding.speedButton.setOnClickListener { onSpeedClick(it) }
        binding.accuracyButton.setOnClickListener { onAccuracyClick(it) }
        binding.altitudeButton.setOnClickListener { onAltitudeClick(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SimulationConfigBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun onSpeedClick(view: View) {
        val max = settings.getMaxSpeed()
        // The speed range runs from 0 to the configured maximum. Only a fixed speed pre-fills the
        // dial; a recorded speed leaves it at the dialog's default.
        dialog = SpeedometerPickerDialog(requireContext(), 0, max, null, SpeedPickerListener()).apply {
            when (val behavior: SpeedBehavior = simulationEditor.speedBehavior) {
                is SpeedBehavior.FixedSpeed -> updateFromSpeed(behavior.speed.kmph, unitSystem)
                is SpeedBehavior.SpeedBehaviorRecorded -> {}
            }
        }.apply { show() }
    }

    private fun onModeClick(view: View) {
        // The current mode is passed only if it is selectable, otherwise null, so the picker opens
        // with no preselection.
        dialog = ItineraryModePickerDialog.createDialog(
                context = requireContext(),
                mode = simulationEditor.itineraryMode.takeIf { it.selectable },
                onItineraryModeSetListener = ::onModeSelected
        )
    }

    /**
     * The mode is written only to the editor and the label, not to simulation.config, before the
     * current config is saved; the chip icon is refreshed after the save succeeds.
     */
    private fun onModeSelected(it: ItineraryMode) {
        binding.itineraryModeButton.text = getString(it.title)
        simulationEditor.itineraryMode = it
        subscribeConfig { applyModeConfig(it) }
    }

    private fun applyModeConfig(it: SimulationConfig) {
        updateModeChip()
    }

    private fun onAccuracyClick(view: View) {
        // A fixed accuracy is shown as a degenerate range with both ends equal, e.g. a fixed 10 m
        // opens as 10 to 10 m.
        dialog = DistanceRangeDialog(requireContext(), listener = AccuracyPickerListener()).apply {
            when (val behavior: AccuracyBehavior = simulationEditor.accuracyBehavior) {
                is AccuracyRange -> setRangeAndUnit(behavior.from.meters, behavior.to.meters, unitSystem)
                is FixedAccuracy -> setRangeAndUnit(behavior.distance.meters, behavior.distance.meters, unitSystem)
            }
        }.apply { show() }
    }

    private fun onAltitudeClick(view: View) {
        // Only a fixed altitude pre-fills the picker; a recorded altitude leaves it at its
        // default.
        dialog = DistanceRangePickerDialog(requireContext(), listener = AltitudePickerListener()).apply {
            when (val behavior: AltitudeBehavior = simulationEditor.altitudeBehavior) {
                is FixedAltitude -> setDistance(behavior.distance.meters)
                is AltitudeBehaviorRecorded -> {}
            }
        }.apply { show() }

    }

    private fun updateAccuracyLabel() {
        // A range fills both placeholders of the range string, e.g. "5 m" and "20 m"; a fixed
        // accuracy shows the single formatted distance with no template.
        binding.accuracyButton.text = when (val behavior: AccuracyBehavior = simulationEditor.accuracyBehavior) {
            is AccuracyRange -> getString(
                    R.string.simulation_part_leg_action_accuracy_range,
                    behavior.from.meters.formatDistance(context = requireContext(), unitSystem = unitSystem),
                    behavior.to.meters.formatDistance(context = requireContext(), unitSystem = unitSystem)
            )
            is FixedAccuracy -> behavior.distance.meters.formatDistance(context = requireContext(), unitSystem = unitSystem)
        }
    }

    private fun updateAltitudeLabel() {
        binding.altitudeButton.text =
                when (val behavior: AltitudeBehavior = simulationEditor.altitudeBehavior) {
                    is FixedAltitude -> getString(R.string.simulation_config_altitude_value, behavior.distance.meters.formatDistance(context = requireContext(), unitSystem = unitSystem))
                    is AltitudeBehaviorRecorded -> getString(R.string.simulation_part_leg_recordedAltitude_value)
                }
    }

    private fun updateSpeedLabel() {
        binding.speedButton.text =
                when (val behavior: SpeedBehavior = simulationEditor.speedBehavior) {
                    is FixedSpeed -> behavior.speed.kmph.formatSpeed(context = requireContext(), unitSystem = unitSystem)
                    is SpeedBehaviorRecorded -> getString(R.string.simulation_part_leg_recordedSpeed_value)
                }
    }

    private fun updateModeChip() {
        binding.itineraryModeButton.text = getString(simulationEditor.itineraryMode.title)
        // VectorDrawableCompat.create can return null, in which case the chip has no icon. A
        // recorded itinerary is tinted with the record colour and every other mode with the
        // primary colour.
        binding.itineraryModeButton.chipIcon =
                VectorDrawableCompat.create(resources, simulationEditor.itineraryMode.drawableRes, null)?.apply {
                    when (simulationEditor.itineraryMode) {
                        ItineraryMode.RECORDED -> applyColorFilter(recordColor)
                        else -> applyColorFilter(primaryColor)
                    }
                }
    }

    // Saves the current simulation config, then hands the updated config to l
    private fun subscribeConfig(l: (config: SimulationConfig) -> Unit) {
        // Throws if setSimulation was never called or the simulation has no config. Each call
        // replaces configDisposable, so only the latest save is disposed in onDestroyView and
        // onDetach; autoDispose still ends every subscription at ON_DESTROY.
        configDisposable = simulationRepository.updateConfig(simulation!!.config!!)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
                .subscribe({
                    Logger.info("Simulation config %s updated", it)
                    // Runs only after a successful save. The callers' apply functions ignore the
                    // returned config and re-read the editor instead.
                    l(it)
                }, { err ->
                    Logger.error("Couldn't update simulation %s", err, simulation!!)
                })
    }

    override fun onDestroyView() {
        // Stops a pending save from calling back into label updates that use the binding after the
        // view is destroyed.
        configDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Dismisses any open picker so it does not outlive the fragment's attachment to its
        // context.
        dialog?.dismiss()
        configDisposable?.dispose()
        super.onDetach()
    }

    inner class SpeedPickerListener : SpeedometerPickerDialog.SpeedSelectedListener {
        override fun onSpeedPicked(view: SpeedometerPicker, speed: UnitOf.Speed, unitSystem: UnitSystem) {
            // The picked speed is converted to km/h in whatever unit the user chose, e.g. 10 m/s
            // becomes 36 km/h, and becomes a fixed speed in both the editor and the config.
            simulationEditor.speedBehavior = FixedSpeed(speed.toKilometersPerHour().toFloat())
            simulation?.config?.speedBehavior = FixedSpeed(speed.toKilometersPerHour().toFloat())
            subscribeConfig { applySpeedConfig(it) }
        }

        private fun applySpeedConfig(it: SimulationConfig) {
            updateSpeedLabel()
        }
    }

    inner class AccuracyPickerListener : DistanceRangeDialog.OnRangeSelectedListener {
        override fun onRangeSelected(from: UnitOf.Length, to: UnitOf.Length, unitSystem: UnitSystem) {
            // Both ends are converted to metres, e.g. picking 5 to 20 m stores AccuracyRange(5f,
            // 20f). Any previous fixed accuracy is replaced by a range.
            simulationEditor.accuracyBehavior = AccuracyRange(from.toMeters().toFloat(), to.toMeters().toFloat())
            simulation?.config?.accuracyBehavior = AccuracyRange(from.toMeters().toFloat(), to.toMeters().toFloat())
            subscribeConfig { applyAccuracyConfig(it) }
        }

        private fun applyAccuracyConfig(it: SimulationConfig) {
            updateAccuracyLabel()
        }
    }

    inner class AltitudePickerListener : DistanceRangePickerDialog.OnDistanceSelectedListener {
        override fun onDistanceSelected(distance: UnitOf.Length, unitSystem: UnitSystem) {
            // The picked distance is stored as a fixed altitude in metres, e.g. 100 ft becomes
            // about 30.48 m, replacing any recorded altitude.
            simulationEditor.altitudeBehavior = FixedAltitude(distance.toMeters().toFloat())
            simulation?.config?.altitudeBehavior = FixedAltitude(distance.toMeters().toFloat())
            subscribeConfig { applyAltitudeConfig(it) }
        }

        private fun applyAltitudeConfig(it: SimulationConfig) {
            updateAltitudeLabel()
        }
    }
}
