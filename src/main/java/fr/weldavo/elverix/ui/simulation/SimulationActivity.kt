/*
 * Drives a map editor for one stored simulation. Once the map is ready, it loads the simulation by
 * id, builds the parts pager and turns map taps, long presses, marker drags and pager callbacks
 * into repository calls. Each repository result goes, in the same order, to simulationEditor, the
 * marker overlay and the pager adapter; leg routing and address lookup then run as follow-up calls
 * whose results go out the same way. An integer playback state, fed by bus events, switches
 * between an idle editing layout and a running layout that detaches the map listeners. Every Rx
 * subscription ends at ON_DESTROY through AutoDispose.
 */
package fr.weldavo.elverix.ui.simulation

import ads.AdManager
import app.analytics.AnalyticsTracker
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.PowerManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.viewpager.widget.ViewPager
import banner.Banner
import bus.EventBus
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.EntypoIcons
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.ui.SimulationEditor
import app.ui.ToolbarActivity
import config.AppRemoteConfig
import app.databinding.SimulationBinding
import events.LocationUpdated
import events.PlaybackStateChanged
import exporter.SimulationExporter
import feedback.HapticFeedback
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.simulation.SimulationService
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.extensions.formatAddress
import fr.weldavo.elverix.domain.converter.ConverterFormat
import fr.weldavo.elverix.domain.settings.ProviderType
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import fr.weldavo.elverix.ui.ConfigureMockSettingsActivity
import fr.weldavo.elverix.ui.searchpoint.SearchPointActivity
import fr.weldavo.elverix.ui.simulation.config.ConfigFragment
import fr.weldavo.elverix.ui.simulation.control.ControlFragment
import app.itinerary.geocoding.AddressResolver
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import app.logging.Logger
import mapmarker.GoogleOverlayProvider
import mapmarker.OverlayProvider
import org.koin.android.ext.android.inject
import app.simulation.pager.LegFragment
import app.simulation.pager.SimulationPagerAdapter
import app.simulation.pager.WaypointFragment
import app.pickerdialog.LocationProviderPickerDialog
import app.preferences.Preferences
import app.util.CameraUpdateHelper
import app.util.Dialogs
import app.util.LocationSources
import app.util.SettingsLauncher
import app.util.SimulationExportFiles
import androidx.core.app.ShareCompat
import androidx.core.content.res.ResourcesCompat

/**
 * Hosts the map editor for one simulation. The map, the marker overlay (markers), the parts pager
 * and simulationEditor each keep their own view of the simulation, so every repository result is
 * passed to all of them in turn.
 */
class SimulationActivity : ToolbarActivity(), GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
    GoogleMap.OnPolylineClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener,
    OnMapReadyCallback, LegFragment.LegListener,
    WaypointFragment.WaypointCallback,
    WaypointFragment.WaypointListener {

    /**
     * Keys for the intent extra that carries the simulation id and for the saved playback state.
     * Both are private, so callers outside this class set the id only through createIntent.
     */
    companion object {
        private const val EXTRA_SIMULATION_ID = "SimulationActivity.EXTRA_SIMULATION_ID"
        private const val KEY_LAST_SIMULATION_STATE = "SimulationActivity.KEY_LAST_SIMULATION_STATE"

        /**
         * Builds the launch intent. The id put here is read lazily by simulationId, so it has to
         * be present before the activity starts.
         */
        fun createIntent(context: Context, simulationId: Long) = Intent(context, SimulationActivity::class.java)
            .putExtra(EXTRA_SIMULATION_ID, simulationId)
    }

    /**
     * Dependencies come from Koin's inject, which resolves each one lazily on first access rather
     * than when the activity is constructed.
     */
    private val simulationRepository: SimulationRepository by inject()
    private val addressResolver: AddressResolver by inject()
    private val settings: Preferences by inject()
    private val adManager: AdManager by inject()
    private val analytics: AnalyticsTracker by inject()
    /**
     * Holds the in-memory simulation that menu handling, the loop toggle and start/stop read. It
     * is set in updateViews and cleared on every back path that leaves the screen.
     */
    private val simulationEditor: SimulationEditor by inject()
    /**
     * Read once on first use. A missing extra gives 0, and that value is then passed to every
     * load, add, export and service call below.
     */
    private val simulationId: Long by lazy { intent.getLongExtra(EXTRA_SIMULATION_ID, 0L) }
    /**
     * The floating button's icons are built once and reused: showIdleLayout sets playIcon and
     * showRunningLayout sets stopIcon.
     */
    private val playIcon by lazy {
        IconDrawable(this, EntypoIcons.entypo_controller_play).sizeRes(R.dimen.fab_iconSize).color(Color.WHITE)
    }
    private val stopIcon by lazy {
        IconDrawable(this, EntypoIcons.entypo_controller_stop)
            .sizeRes(R.dimen.fab_iconSize).color(Color.WHITE)
    }
    /**
     * Assigned first thing in onCreate. Every later method reaches its views through it.
     */
    private lateinit var binding: SimulationBinding
    private val mapTypeAdapter by lazy { MapTypeAdapter(this) }
    /**
     * Assigned only in onMapReady. onOptionsItemSelected checks isInitialized before using it;
     * other users are reached only after the map is ready, through listeners, the permission
     * callback or Rx results that start in onMapReady.
     */
    private lateinit var map: GoogleMap
    private lateinit var controlsFragment: ControlFragment
    private lateinit var configFragment: ConfigFragment
    /**
     * Three sheets share the bottom of the screen. Parts shows the selected waypoint or leg,
     * config shows settings while idle, and controls shows playback while running. The play/stop
     * button is re-anchored to whichever sheet is showing.
     */
    private lateinit var partsBehavior: BottomSheetBehavior<*>
    private lateinit var configBehavior: BottomSheetBehavior<*>
    private lateinit var controlsBehavior: BottomSheetBehavior<*>
    /**
     * Null until onMapReady and again after onDestroy, so each use goes through a safe call and
     * does nothing outside that window.
     */
    private var markers: OverlayProvider? = null
    /**
     * Created in updateViews after the simulation loads. Callbacks that arrive earlier skip it
     * through safe calls.
     */
    private var partsAdapter: SimulationPagerAdapter? = null
    /**
     * Menu items kept so they can be enabled, disabled or checked later. They stay null if the
     * menu is not created yet or lacks the item.
     */
    private var searchItem: MenuItem? = null
    private var loopItem: MenuItem? = null
    /**
     * The add-waypoint hint. It exists only while preferences ask for it, and the first added
     * waypoint dismisses it.
     */
    private var banner: Banner? = null
    // 0 and 1 show the stop controls, 2 is the idle state where the itinerary can be edited
    private var simulationState: Int = 2

    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated before setContentView and before any view below is configured,
        // because every view is reached through it.
        binding = SimulationBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        setBackNavigationEnabled(true)
        // Init play/stop fab
        binding.playStopButton.setImageDrawable(playIcon)
        // A tap starts with the saved provider when the config allows it. A long press always
        // opens the provider picker (see startOrStop).
        binding.playStopButton.setOnClickListener { onFabClick(it) }
        binding.playStopButton.setOnLongClickListener { onFabLongClick(it) }
        // Hidden until updateViews runs, so start/stop cannot be pressed before the simulation is
        // bound to simulationEditor.
        binding.playStopButton.visibility = View.GONE
        // Shown only until dismissed; the dismiss callback writes to preferences so later launches
        // skip the banner. The negative action dismisses it.
        if (settings.shouldDisplayAddWaypointBanner()) {
            banner = Banner.Builder(this).attachTo(binding.coordinatorContainer, -1).icon(
                VectorDrawableCompat.create(resources, R.drawable.icon_add_waypoint, null)?.apply {
                    setTint(ResourcesCompat.getColor(resources, R.color.primaryColor, theme))
                }).message(R.string.simulation_banner_addWaypoint).negativeAction(
                R.string.simulation_banner_buttonDismiss
            ) { it.dismiss() }.onDismissed {
                settings.setAddWaypointBannerDismissed()
            }.show()
        }
        // Init control layout
        controlsFragment = supportFragmentManager.findFragmentById(R.id.controlsFragment) as ControlFragment
        ViewCompat.setElevation(
            binding.controlsContainer,
            resources.getDimensionPixelSize(R.dimen.elevation).toFloat()
        )
        // All three sheets start hidden. The layout for the actual state is chosen later, when
        // updateViews calls setMode.
        controlsBehavior = BottomSheetBehavior.from(binding.controlsContainer).apply {
            setState(BottomSheetBehavior.STATE_HIDDEN)
        }
        // Init parts layout
        ViewCompat.setElevation(binding.partsPager, resources.getDimensionPixelSize(R.dimen.elevation).toFloat())
        partsBehavior = BottomSheetBehavior.from(binding.partsPager).apply {
            setState(BottomSheetBehavior.STATE_HIDDEN)
        }
        // Init config layout
        configFragment = supportFragmentManager.findFragmentById(R.id.configFragment) as ConfigFragment
        ViewCompat.setElevation(
            binding.configContainer,
            resources.getDimensionPixelSize(R.dimen.elevation).toFloat()
        )
        configBehavior = BottomSheetBehavior.from(binding.configContainer).apply {
            setState(BottomSheetBehavior.STATE_HIDDEN)
        }
        // Init map
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        // The simulation is loaded only from onMapReady, so no simulation data exists in this
        // activity until the map callback arrives.
        mapFragment.getMapAsync(this)
        // Init Ads
        if (AppRemoteConfig.isAdSimulationEnabled()) {
            binding.adView.visibility = View.VISIBLE
            adManager.loadAd(this, binding.adView)
        }
    }

    /**
     * Menu icons are font glyphs drawn at the button icon size. The loop item's check comes from
     * the loaded simulation; if the menu is built before loading finishes, it starts unchecked and
     * updateViews sets it again.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.simulation, menu)
        searchItem = menu.findItem(R.id.menuSearch)?.apply {
            icon = IconDrawable(this@SimulationActivity, EntypoIcons.entypo_magnifying_glass).sizeRes(
                R.dimen.fab_iconSize
            ).colorRes(R.color.primaryTextColor)
        }
        menu.findItem(R.id.menuCenter)?.apply {
            icon = IconDrawable(this@SimulationActivity, EntypoIcons.entypo_location).sizeRes(R.dimen.fab_iconSize)
                .colorRes(R.color.primaryTextColor)
        }
        loopItem = menu.findItem(R.id.menuCreateLoop)?.apply {
            icon = IconDrawable(this@SimulationActivity, EntypoIcons.entypo_loop).sizeRes(R.dimen.fab_iconSize)
                .colorRes(R.color.primaryTextColor)
            isChecked = simulationEditor.simulation?.config?.loop ?: false
        }
        menu.findItem(R.id.menuMapType)?.apply {
            icon = IconDrawable(this@SimulationActivity, EntypoIcons.entypo_layers).sizeRes(R.dimen.fab_iconSize)
                .colorRes(R.color.primaryTextColor)
        }
        menu.findItem(R.id.menuExport)?.apply {
            icon = IconDrawable(this@SimulationActivity, EntypoIcons.entypo_export).sizeRes(R.dimen.fab_iconSize)
                .colorRes(R.color.primaryTextColor)
        }

        // Returning true makes the menu show.
        return true
    }

    override fun onBackPressed() {
        // Back is handled in priority order. First it clears a selection, then it leaves at once
        // when idle, and otherwise it asks before stopping playback.
        when {
            // If there is a element currently selected, the first thing to do is to de-select it
            markers?.hasSelection() == true -> selectElement(null, null)
            // If there is no simulation currently running, and user pressed back, kills service and destroy this
            // activity
            simulationState == 2 -> {
                // The service is stopped and simulationEditor is cleared before finishing, so no
                // simulation stays in the editor after the screen is gone.
                SimulationService.stopService(this)
                simulationEditor.clearSimulation()
                super.onBackPressed()
            }
            // If there is a simulation currently running, ask users if he/she wants to continue the simulation
            // anyway
            else -> {
                // Only a yes callback is supplied. It dismisses the dialog, stops the service,
                // clears the editor and then finishes through super.
                Dialogs.createYesNoDialogFromResources(this@SimulationActivity, R.string.simulation_dialog_exitWithSimulationRunning_title,
                    R.string.simulation_dialog_exitWithSimulationRunning_content, { dialog, _ ->
                        dialog.dismiss()
                        SimulationService.stopService(this@SimulationActivity)
                        simulationEditor.clearSimulation()
                        super.onBackPressed()
                    })
            }
        }
    }

    /**
     * The overlay is cleared and dropped before super. Late callbacks that use markers?. then do
     * nothing.
     */
    override fun onDestroy() {
        markers?.clear()
        markers = null
        super.onDestroy()
    }

    /**
     * Request code 1 is the one the search menu item uses. A returned point is added as a waypoint
     * with the camera animated to it. Cancelled results or missing data go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == 1 && resultCode == Activity.RESULT_OK && data != null -> {
                addWaypoint(SearchPointActivity.extractValue(data), true)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Restores the playback state across recreation, falling back to idle 2 when the key is
     * missing. The matching layout is applied later by updateViews.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        simulationState = savedInstanceState.getInt(KEY_LAST_SIMULATION_STATE, 2)
    }

    /**
     * Saves the current playback state so a recreated activity reopens in the same layout.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_LAST_SIMULATION_STATE, simulationState)
    }

    /**
     * Every action below needs both the map and a loaded simulation. Before both exist, the item
     * is handed to super and nothing is done here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (!::map.isInitialized || simulationEditor.simulation == null) {
            Logger.warn("Simulation and map was not yet initialized. Abort menu handling")
            return super.onOptionsItemSelected(item)
        }
        return when (item.itemId) {
            R.id.menuSearch -> {
                // Passes the simulation's last point, if any, to the search screen. Its result
                // comes back in onActivityResult under request code 1.
                startActivityForResult(
                    SearchPointActivity.createIntent(
                        this,
                        simulationEditor.simulation?.lastPoint?.toCoordinate()
                    ),
                    1
                )
                true
            }
            R.id.menuCenter -> {
                centerOnSimulation()
                true
            }
            R.id.menuCreateLoop -> {
                toggleLoop()
                true
            }
            R.id.menuMapType -> {
                // The dialog preselects the current map type through the adapter's index. The
                // chosen type is applied to the map at once and the dialog closes.
                AlertDialog.Builder(this).setTitle(R.string.simulation_dialog_changeMapType_title)
                    .setSingleChoiceItems(mapTypeAdapter, mapTypeAdapter.indexOfItem(map.mapType)) { dialog, which ->
                        map.mapType = mapTypeAdapter.getItem(which)
                        dialog.dismiss()
                    }.show()
                true
            }
            // Both export entries go through exportItinerary, differing only in format.
            R.id.menuExportGpx -> {
                exportItinerary(ConverterFormat.GPX)
                true
            }
            R.id.menuExportKml -> {
                exportItinerary(ConverterFormat.KML)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Event listener
    override fun onMapReady(googleMap: GoogleMap) {
        // Buildings, indoor maps, the map toolbar and the compass are turned off; the map type
        // comes from settings.
        map = googleMap.apply {
            isBuildingsEnabled = false
            isIndoorEnabled = false
            mapType = settings.getMapType()
            uiSettings.isMapToolbarEnabled = false
            uiSettings.isCompassEnabled = false
        }
        // The overlay needs the map, so it can exist only from here on.
        markers = GoogleOverlayProvider(this, map)
        // Permission is asked only after map is assigned, because the grant callback turns on the
        // my-location layer of that map.
        requestLocationPermission()
        // The loaded simulation is zipped with a camera update computed for it. When
        // observeCameraUpdate completes empty, defaultIfEmpty pairs the simulation with null and
        // the camera is left alone. Results come on the main thread and are dropped after
        // ON_DESTROY.
        simulationRepository.loadSimulation(simulationId).compose(loadingSingleTransformer()).flatMapMaybe { simulation ->
            Maybe.zip(
                Maybe.just(simulation),
                CameraUpdateHelper.observeCameraUpdate(this@SimulationActivity, simulation)
            ) { loaded, cameraUpdate -> Pair(loaded, cameraUpdate) }
                .defaultIfEmpty(Pair<Simulation, CameraUpdate?>(simulation, null))
        }.observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                // first is never null, because both branches build the pair from the loaded
                // simulation.
                updateViews(it.first!!, it.second)
            }, {
                Logger.error("Couldn't load simulation %d", it, simulationId)
            })
    }

    /**
     * A tap on empty map clears any selection and brings back the config sheet.
     */
    override fun onMapClick(latLng: LatLng) {
        selectElement(null, null)
    }

    /**
     * A long press adds a waypoint at the pressed point without moving the camera, with optional
     * haptic feedback.
     */
    override fun onMapLongClick(latLng: LatLng) {
        if (settings.isVibrateOnMarkerUpdate()) {
            HapticFeedback.perform(this)
        }
        addWaypoint(latLng)
    }

    /**
     * A tapped polyline or marker selects its pager page. An element the overlay does not know
     * falls back to page 0.
     */
    override fun onPolylineClick(polyline: Polyline) {
        selectPage(markers?.getPolylinePosition(polyline) ?: 0)
    }

    /**
     * Returning true consumes the click, so the map's default marker handling does not run after
     * the page is selected.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        selectPage(markers?.getMarkerPosition(marker) ?: 0)
        return true
    }

    override fun onMarkerDragStart(marker: Marker) {
        if (settings.isVibrateOnMarkerUpdate()) {
            HapticFeedback.perform(this)
        }
    }

    /**
     * Nothing happens mid-drag. The new position is saved only in onMarkerDragEnd.
     */
    override fun onMarkerDrag(marker: Marker) = Unit

    /**
     * Only markers that map to a waypoint id are handled. After the repository moves the waypoint,
     * each adjoining leg that is present is rerouted and the waypoint's address is looked up
     * again. Example: if previousLeg is null and nextLeg is set, only nextLeg is routed.
     */
    override fun onMarkerDragEnd(marker: Marker) {
        markers?.getWaypointId(marker)?.also { waypointId ->
            analytics.logWaypointMoved(simulationEditor.simulation, marker.position.latitude, marker.position.longitude)
            simulationRepository.moveWaypoint(waypointId, marker.position).observeOn(AndroidSchedulers.mainThread()).compose(loadingSingleTransformer())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe({
                    // Results go to the editor, then the overlay, then the pager: the same order
                    // used for every repository result in this class.
                    simulationEditor.onWaypointMoved(it.waypoint, it.previousLeg, it.nextLeg)
                    markers?.onWaypointMoved(it.waypoint, it.previousLeg, it.nextLeg)
                    partsAdapter?.onWaypointMoved(it.waypoint, it.previousLeg, it.nextLeg)
                    // Compute new itinerary for each new leg
                    it.previousLeg?.also { leg ->
                        resolveLeg(leg)
                    }
                    it.nextLeg?.also { leg ->
                        resolveLeg(leg)
                    }
                    resolveAddress(it.waypoint)
                }, {
                    Logger.error("Couldn't move waypoint %d", it, waypointId)
                })
        }
    }

    /**
     * Splitting gives the shortened original leg, a new waypoint and a new following leg. Each
     * consumer gets all three in that order. The new waypoint then gets an address and its page is
     * selected. No rerouting is asked for here.
     */
    override fun onSplit(part: Part) {
        analytics.logLegSplit(simulationEditor.simulation, part)
        simulationRepository.splitLeg(part.id).compose(loadingSingleTransformer()).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                simulationEditor.onLegChanged(it.previousLeg)
                simulationEditor.onWaypointAdded(it.newWaypoint, null)
                simulationEditor.onLegAdded(it.nextLeg)
                markers?.onLegChanged(it.previousLeg)
                markers?.onWaypointAdded(it.newWaypoint, null)
                markers?.onLegAdded(it.nextLeg)
                partsAdapter?.onLegChanged(it.previousLeg)
                partsAdapter?.onWaypointAdded(it.newWaypoint, null)
                partsAdapter?.onLegAdded(it.nextLeg)
                resolveAddress(it.newWaypoint)

                // When the pager holds no part with that id, findPartIndex yields null and the
                // current selection stays.
                partsAdapter?.findPartIndex(it.newWaypoint.id)?.also { partPosition ->
                    selectPage(partPosition)
                }
            }, {
                Logger.error("Couldn't split leg %d in two sections", it, part.id)
            })
    }

    /**
     * The part is pushed to every view before routing, then resolved with the requested mode
     * rather than the part's stored one.
     */
    override fun onModeChanged(part: Part, mode: ItineraryMode) {
        analytics.logItineraryModeChanged(part.itineraryMode, mode)
        simulationEditor.onLegChanged(part)
        markers?.onLegChanged(part)
        partsAdapter?.onLegChanged(part)
        resolveItinerary(part, mode)
    }

    /**
     * Called back from the pager fragments. The pager adapter is updated too, so the change
     * reaches all three consumers.
     */
    override fun onPartUpdated(itinerary: Part) {
        simulationEditor.onPartUpdated(itinerary)
        markers?.onPartUpdated(itinerary)
        partsAdapter?.onPartUpdated(itinerary)
    }

    /**
     * The state is stored first, so isIdle inside the layout methods reads the new value. A value
     * other than 0, 1 or 2 is stored without changing the layout.
     */
    private fun setMode(state: Int) {
        simulationState = state
        when (state) {
            0, 1 -> showRunningLayout()
            2 -> showIdleLayout()
        }
    }

    /**
     * Removing a waypoint may merge its neighbouring legs into mergedLeg, which is rerouted, and
     * affectedParts go to every consumer. If the result names a replacement waypoint, its page is
     * selected; otherwise the selection is cleared and the parts sheet hides.
     */
    override fun onDeleteRequested(part: Part) {
        analytics.logWaypointDeleted(simulationEditor.simulation, part.latitude, part.longitude)
        simulationRepository.removeWaypoint(part.id).compose(loadingSingleTransformer()).observeOn(AndroidSchedulers.mainThread()).`as`(
            AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
        ).subscribe({
            simulationEditor.onWaypointRemoved(it.waypoint, it.mergedLeg, it.previousLeg, it.affectedParts)
            markers?.onWaypointRemoved(it.waypoint, it.mergedLeg, it.previousLeg, it.affectedParts)
            partsAdapter?.onWaypointRemoved(it.waypoint, it.mergedLeg, it.previousLeg, it.affectedParts)
            // Compute new itinerary for each new leg
            it.mergedLeg?.also { leg ->
                resolveLeg(leg)
            }

            when (it.replacementWaypoint) {
                null -> selectElement(null, null)
                else -> {
                    partsAdapter?.findPartIndex(it.replacementWaypoint!!.id)?.also { partPosition ->
                        selectPage(partPosition)
                    }
                }
            }
        }, {
            Logger.error("Couldn't remove waypoint %d", it, part.id)
        })
    }

    // Map Listener
    private fun setMapListeners(enable: Boolean) {
        // All five map listeners are attached or detached together. Detaching them while running
        // stops taps, long presses and drags from editing the itinerary.
        when (enable) {
            true -> {
                map.setOnMapClickListener(this)
                map.setOnMapLongClickListener(this)
                map.setOnMarkerClickListener(this)
                map.setOnMarkerDragListener(this)
                map.setOnPolylineClickListener(this)
            }
            false -> {
                map.setOnMapClickListener(null)
                map.setOnMapLongClickListener(null)
                map.setOnMarkerClickListener(null)
                map.setOnMarkerDragListener(null)
                map.setOnPolylineClickListener(null)
            }
        }
    }

    /**
     * Runs for each load result from onMapReady. It binds the simulation to simulationEditor
     * first, so menu and start/stop checks can see it, then to the pager, both fragments and the
     * overlay. It subscribes to playback and mock-location events, then applies the stored state
     * and reveals the play/stop button.
     */
    private fun updateViews(simulation: Simulation, cameraUpdate: CameraUpdate?) {
        Logger.info("Init views for simulation: %s", simulation)
        analytics.logSimulationLoaded(simulation)
        simulationEditor.simulation = simulation
        title = simulation.name
        // The menu may already exist. If it does not, onCreateOptionsMenu later reads the loop
        // flag from simulationEditor, which was set just above.
        loopItem?.isChecked = simulation.config?.loop ?: false
        // The adapter gets this activity as its leg listener, waypoint callback and waypoint
        // listener, so pager fragments call back into the overrides in this class.
        partsAdapter = SimulationPagerAdapter(supportFragmentManager, simulation).apply {
            setLegListener(this@SimulationActivity)
            setWaypointCallback(this@SimulationActivity)
            setWaypointListener(this@SimulationActivity)
        }
        binding.partsPager.adapter = partsAdapter
        // Page changes go to selectPartAt, which selects the matching marker or polyline.
        binding.partsPager.addOnPageChangeListener(pageChangeListener)
        configFragment.setSimulation(simulation)
        controlsFragment.setSimulation(simulation)
        markers?.setSimulation(simulation)
        // Playback state events drive the layout: each event's state goes through setMode on the
        // main thread.
        EventBus.get().observe(PlaybackStateChanged::class.java).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                setMode(it.state)
            }, {
                Logger.error("Couldn't handle simulation state", it)
            })
        // Each mocked location reported on the bus is drawn on the overlay.
        EventBus.get().observe(LocationUpdated::class.java).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                markers?.showMockedLocation(it.location)
            }, {
                Logger.error("Couldn't display mocked location", it)
            })
        if (cameraUpdate != null) {
            CameraUpdateHelper.animateCamera(map, cameraUpdate)
        }
        binding.loadingSimulationProgress.visibility = View.GONE
        binding.playStopButton.visibility = View.VISIBLE
        // Applies the layout for the restored or default state, since onCreate left every sheet
        // hidden.
        setMode(simulationState)
        // Makes the map listeners match isIdle even when the stored state is one that setMode does
        // not handle.
        setMapListeners(isIdle())
    }

    // Utils
    private fun showRunningLayout() {
        // Disable add
        markers?.disableEditing()
        // This runs only for states 0 and 1, where isIdle is false, so search and loop are
        // disabled and the map listeners removed.
        searchItem?.isEnabled = isIdle()
        loopItem?.isEnabled = isIdle()
        setMapListeners(isIdle())
        binding.playStopButton.setImageDrawable(stopIcon)
        // Parts
        partsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        configBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        // Controls are collapsed, then made non-hideable so they cannot be swiped away during
        // playback.
        controlsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        controlsBehavior.setHideable(false)
        // The button is anchored to the visible sheet so it sits with that sheet.
        val containerParams = binding.playStopButton.layoutParams as CoordinatorLayout.LayoutParams
        containerParams.anchorId = R.id.controlsContainer
        binding.playStopButton.layoutParams = containerParams
    }

    private fun showIdleLayout() {
        // Enable add
        markers?.enableEditing()
        searchItem?.isEnabled = isIdle()
        loopItem?.isEnabled = isIdle()
        setMapListeners(isIdle())
        binding.playStopButton.setImageDrawable(playIcon)
        // Parts
        partsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        // The config sheet is shown again for editing while idle.
        configBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        // The sheet must be made hideable before it is set hidden, because BottomSheetBehavior
        // does not hide a sheet that is not hideable.
        controlsBehavior.setHideable(true)
        controlsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        val containerParams = binding.playStopButton.layoutParams as CoordinatorLayout.LayoutParams
        containerParams.anchorId = R.id.configContainer
        binding.playStopButton.layoutParams = containerParams
    }

    /**
     * Only state 2 counts as idle; 0, 1 and any other value are treated as not idle.
     */
    private fun isIdle(): Boolean {
        return simulationState == 2
    }

    /**
     * MissingPermission is suppressed because the my-location layer is turned on only inside the
     * grant callback. A denial is ignored, because the other BasePermissionListener callbacks are
     * not overridden.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationPermission() {
        Dexter.withActivity(this).withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : BasePermissionListener() {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    map.isMyLocationEnabled = true
                }
            }).check()
    }

    private fun onFabClick(view: View) {
        startOrStop(false)
    }

    /**
     * Returns true so the long press is consumed and no click follows it.
     */
    private fun onFabLongClick(view: View): Boolean {
        startOrStop(true)
        return true
    }

    /**
     * If the page is already current, setting currentItem would not fire onPageSelected, so the
     * selection is applied directly. Otherwise the page change reaches selectPartAt through
     * pageChangeListener.
     */
    private fun selectPage(partPosition: Int) {
        if (partPosition == binding.partsPager.currentItem) {
            selectPartAt(partPosition)
        } else {
            binding.partsPager.currentItem = partPosition
        }
    }

    /**
     * Added to the pager in updateViews. It forwards each newly selected page to selectPartAt.
     */
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = selectPartAt(position)
    }

    /**
     * A part is either a waypoint, which selects its marker, or a leg, which selects its polyline.
     * A position with no part, or a part that is neither, leaves the selection unchanged.
     */
    private fun selectPartAt(position: Int) {
        partsAdapter?.getPart(position)?.also {
            when {
                it.isWaypoint -> selectElement(markers?.getWaypointMarker(it.id), null)
                it.isLeg -> selectElement(null, markers?.getLegPolyline(it.id))
            }
        }
    }

    /**
     * With nothing selected, parts hides, config comes back collapsed and the button anchors to
     * config. Otherwise config's state is read before config is hidden: parts opens half-expanded
     * if config was fully expanded, and collapsed if not. Example: config expanded, marker tapped,
     * so parts is set to STATE_HALF_EXPANDED.
     */
    private fun selectElement(marker: Marker?, polyline: Polyline?) {
        Logger.debug("Selecting element with marker %s, polyline %s", marker ?: "-", polyline ?: "-")
        // The layout params are changed in both branches and written back once at the end;
        // assigning them again is what applies the new anchor.
        val containerParams = binding.playStopButton.layoutParams as CoordinatorLayout.LayoutParams
        when {
            marker == null && polyline == null -> {
                markers?.selectMarker(null)
                markers?.selectPolyline(null)
                if (partsBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                    partsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                }
                if (configBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                    configBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
                containerParams.anchorId = R.id.configContainer
            }
            else -> {
                markers?.selectMarker(marker)
                markers?.selectPolyline(polyline)
                if (partsBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                    partsBehavior.setState(
                        if (configBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
                            BottomSheetBehavior.STATE_HALF_EXPANDED
                        else
                            BottomSheetBehavior.STATE_COLLAPSED
                    )
                }
                if (configBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                    configBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                }
                containerParams.anchorId = R.id.partsPager
            }
        }
        binding.playStopButton.layoutParams = containerParams
    }

    @SuppressLint("CheckResult")
    private fun centerOnSimulation() {
        // Reloads the simulation from the repository instead of using simulationEditor, computes a
        // camera update for it and animates there. An empty camera update leaves the map as it is.
        simulationRepository.loadSimulation(simulationId)
            .flatMapMaybe { CameraUpdateHelper.observeCameraUpdate(this@SimulationActivity, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                CameraUpdateHelper.animateCamera(map, it)
            }, {
                Logger.error("Couldn't center map on simulation", it)
            })
    }

    @SuppressLint("CheckResult")
    private fun stopService() {
        // Used by startOrStop for every state other than idle.
        SimulationService.stopService(this)

    }

    /**
     * The result carries the new waypoint and the leg leading to it. The leg is routed, the
     * address is looked up and the new page is selected. animate is true only for search results,
     * where the camera then moves to the point.
     */
    private fun addWaypoint(latLng: LatLng, animate: Boolean = false) {
        analytics.logWaypointAdded(simulationEditor.simulation, latLng.latitude, latLng.longitude)
        // Adding any waypoint ends the add-waypoint hint.
        banner?.dismiss()
        simulationRepository.addWaypoint(simulationId, latLng).observeOn(AndroidSchedulers.mainThread()).compose(loadingSingleTransformer())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                simulationEditor.onWaypointAdded(it.waypoint, it.previousLeg)
                markers?.onWaypointAdded(it.waypoint, it.previousLeg)
                partsAdapter?.onWaypointAdded(it.waypoint, it.previousLeg)

                // it.previousLeg can be null, so a waypoint with no leg to it triggers no routing.
                it.previousLeg?.also { leg ->
                    resolveLeg(leg)
                }
                resolveAddress(it.waypoint)

                partsAdapter?.findPartIndex(it.waypoint.id)?.also { partPosition ->
                    selectPage(partPosition)
                }

                if (animate) {
                    CameraUpdateHelper.animateCamera(map, CameraUpdateFactory.newLatLng(latLng))
                }
            }, {
                Logger.error("Couldn't add new marker at %s", it, latLng)
            })
    }

    /**
     * Returns early without the menu item or a simulation config. The check mark flips at once and
     * is copied into config.loop. Consumers are told only after the repository saves it; on
     * failure the check mark goes back to its previous value.
     */
    private fun toggleLoop() {
        val item = loopItem ?: return
        val config = simulationEditor.simulation?.config ?: return
        val isCheckedBefore = config.loop
        item.isChecked = !item.isChecked
        config.loop = item.isChecked
        // In case loop is enabled, we might have to display and help message
        if (item.isChecked && settings.shouldDisplayLoopItineraryHelp()) {
            // Shown each time loop is turned on until the negative button records that the help
            // should no longer appear. The positive button only closes the dialog.
            AlertDialog.Builder(this).setTitle(R.string.simulation_dialog_loopItineraryHelp_title)
                .setMessage(R.string.simulation_dialog_loopItineraryHelp_message).setPositiveButton(R.string.ok, { _, _ ->

                }).setNegativeButton(
                    R.string.simulation_dialog_loopItineraryHelp_dismissForever
                ) { _, _ ->
                    settings.setLoopItineraryHelpDisplayed()
                }.show()
        }
        simulationRepository.updateConfig(config).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                Logger.info("Simulation config %s updated", it)
                analytics.logLoopChanged(config.loop)
                simulationEditor.onConfigUpdated(config)
                markers?.onConfigUpdated(config)
                partsAdapter?.onConfigUpdated(config)
            }, {
                Logger.error("Couldn't update simulation %s", it, simulationEditor.simulation ?: "null")
                // Rollback old checked status in case of failure
                item.isChecked = isCheckedBefore
            })
    }

    @SuppressLint("CheckResult")
    private fun startOrStop(forceReady: Boolean) {
        when (simulationState) {
            2 -> {
                if (markers?.count() == 0) {
                    AlertDialog.Builder(this).setTitle(R.string.simulation_start_error_noPoints_title)
                        .setMessage(R.string.simulation_start_error_noPoints_message).setNeutralButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                        }.show()
                    return
                }
                val config = simulationEditor.simulation?.config
                val simulationProviderType = config?.providerType
                // Without a config this defaults to true, so the picker is shown.
                val ask = simulationEditor.simulation?.config?.askProviderType ?: true
                // If the mode change is forced or user asked for its type or we don't know its target type,
                // pick a provider
                when {
                    !forceReady && !ask && simulationProviderType != null -> {
                        startSimulation(simulationProviderType)
                    }
                    else -> {
                        // The picker preselects the simulation's provider, or the default provider
                        // from settings when none is stored.
                        LocationProviderPickerDialog(
                            this, 0,
                            simulationProviderType ?: settings.getProviderType(), object :
                                LocationProviderPickerDialog.OnProviderSelectedListener {
                                // askProviderType is set to the opposite of saveSimulationConfig,
                                // so not saving keeps the picker for later taps. Playback starts
                                // in doOnSuccess, only after the config is saved; a failed save
                                // logs and starts nothing. Without a config, the chosen provider
                                // is used once and nothing is saved.
                                override fun onProviderSelected(providerType: ProviderType, saveSimulationConfig: Boolean) {
                                    simulationEditor.simulation?.config?.also { configuration ->
                                        configuration.askProviderType = !saveSimulationConfig
                                        configuration.providerType = providerType
                                        simulationRepository.updateConfig(configuration).observeOn(
                                            AndroidSchedulers.mainThread()
                                        ).doOnSuccess {
                                            startSimulation(providerType)
                                        }.`as`(
                                            AutoDispose.autoDisposable(
                                                AndroidLifecycleScopeProvider.from(
                                                    this@SimulationActivity,
                                                    Lifecycle.Event.ON_DESTROY
                                                )
                                            )
                                        ).subscribe({
                                            Logger.info("Provider type updated")
                                        }, {
                                            Logger.error(
                                                "Couldn't update provider type to %s on simulation config %s", it,
                                                providerType, simulationEditor.simulation?.toString() ?: "null"
                                            )
                                        })
                                    } ?: run {
                                        Logger.warn(
                                            "Couldn't update provider type to %s on simulation config %s", providerType,
                                            simulationEditor.simulation?.toString() ?: "null"
                                        )
                                        startSimulation(providerType)
                                    }
                                }
                            }
                        ).show()
                    }
                }
            }
            else -> stopService()
        }
    }

    /**
     * When the provider needs mock settings configured, the configuration screen opens instead and
     * playback does not start here. Otherwise playback starts, possibly with a battery warning.
     */
    private fun startSimulation(providerType: ProviderType) {
        when {
            ConfigureMockSettingsActivity.needsConfiguration(
                this,
                providerType
            ) -> {
                startActivity(ConfigureMockSettingsActivity.createIntent(this, simulationId))
            }
            else -> {
                // Warn when the app is not exempt from battery optimizations
                (getSystemService(PowerManager::class.java))?.also {
                    // The banner only warns and links to the battery settings; playback starts
                    // whether or not the app is exempt.
                    if (!it.isIgnoringBatteryOptimizations(packageName)) {
                        Banner.Builder(this).attachTo(binding.coordinatorContainer, -1)
                            .icon(VectorDrawableCompat.create(resources, R.drawable.icon_battery, null)?.apply {
                                setTint(ResourcesCompat.getColor(resources, R.color.primaryColor, theme))
                            }).message(R.string.simulation_start_error_notExemptFromBatteryOptimizations_message)
                            .positiveAction(R.string.simulation_start_error_notExemptFromBatteryOptimizations_configure) { banner ->
                                banner.dismiss()
                                SettingsLauncher.openBatteryOptimizationSettings(this)
                            }
                            .negativeAction(R.string.simulation_start_error_notExemptFromBatteryOptimizations_dismiss) { banner ->
                                banner.dismiss()
                            }.show()
                    }
                }
                // The service gets the simulation id and a fixed source label for this screen.
                SimulationService.startPlay(this, simulationId, "simulationActivity")
            }
        }
    }

    /**
     * Reloads the simulation, converts it to the chosen format and writes it to a file named after
     * the simulation plus the format's extension, then offers it through a share chooser as
     * application/xml. Example: a simulation named Run exported as GPX is written as Run followed
     * by a dot and the GPX extension. Errors inside the chain are logged and shown in a dialog.
     */
    private fun exportItinerary(converterFormat: ConverterFormat) {
        Logger.info("Exporting itinerary %d in format %s", simulationId, converterFormat)
        analytics.logSimulationExport(converterFormat)
        // The try block only covers exceptions raised while building and subscribing to the chain.
        // The finally block runs as soon as subscribe returns, not when the export completes.
        try {
            simulationRepository.loadSimulation(simulationId)
                .map {
                    val content = SimulationExporter.create(converterFormat).export(it)
                    val file = SimulationExportFiles.getExportFile(this, it.name + "." + converterFormat.extension)
                    file.writeText(content)
                    file
                }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe({
                    // The chooser title depends on the format: GPX uses its own title, and any
                    // other format uses the KML one.
                    val shareIntent = ShareCompat.IntentBuilder.from(this)
                    startActivity(
                        shareIntent.addStream(SimulationExportFiles.getExportUri(this, it)).setType("application/xml").setChooserTitle(
                            if (converterFormat == ConverterFormat.GPX) R.string.simulation_export_gpx_shareTitle
                            else R.string.simulation_export_kml_shareTitle
                        ).createChooserIntent()
                    )
                }, {
                    Logger.error("Couldn't export simulation %d", it, simulationId)
                    Dialogs.showDialog(
                        this, getString(R.string.simulation_export_error_dialog_title),
                        it.localizedMessage
                    )
                })
        } catch (e: Exception) {
            Logger.error("Can't export itinerary", e)
        } finally {
            setLoading(false)
        }
    }

    /**
     * Routes a leg with the mode currently stored on it.
     */
    private fun resolveLeg(leg: Part) {
        resolveItinerary(leg, leg.itineraryMode)
    }

    /**
     * Routing needs both end points of the leg, so an empty point list skips it without a log
     * line. With a single point, start and stop are the same location. The resolved leg goes to
     * every consumer first, then each returned end waypoint is updated as well.
     */
    private fun resolveItinerary(leg: Part, mode: ItineraryMode) {
        Logger.trace("Resolving itinerary for leg %s with mode %s", leg, mode)
        leg.points.firstOrNull()?.also { startPoint ->
            leg.points.lastOrNull()?.also { stopPoint ->
                val start = LocationSources.toLatLng(startPoint)
                val stop = LocationSources.toLatLng(stopPoint)
                analytics.logItineraryResolved(start, stop, mode)
                addressResolver.resolveItinerary(
                    leg, start, stop, mode,
                    true
                ).observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe({
                        Logger.debug("Itinerary resolved for leg %s", leg)
                        simulationEditor.onItineraryResolved(it.leg)
                        markers?.onItineraryResolved(it.leg)
                        partsAdapter?.onItineraryResolved(it.leg)
                        it.previousPart?.also { startWaypoint ->
                            simulationEditor.onPartUpdated(startWaypoint)
                            markers?.onPartUpdated(startWaypoint)
                            partsAdapter?.onPartUpdated(startWaypoint)
                        }
                        it.nextPart?.also { stopWaypoint ->
                            simulationEditor.onPartUpdated(stopWaypoint)
                            markers?.onPartUpdated(stopWaypoint)
                            partsAdapter?.onPartUpdated(stopWaypoint)
                        }
                    }, {
                        Logger.error("Couldn't resolve itinerary for leg %s", it, leg)
                    })
            }
        }
    }

    private fun resolveAddress(waypoint: Part) {
        // Only the first emitted address is used. If none is emitted, nothing is renamed and no
        // view is told. Consumers receive the renamed waypoint that the repository returns, not
        // the waypoint passed in.
        addressResolver.addressAt(waypoint.latitude, waypoint.longitude, true).firstElement().flatMapSingle {
            // The first address line (or one built from the address parts) is stored, and it is written to the repository before
            // the views are told.
            simulationRepository.renameWaypoint(waypoint.id, it.formatAddress())
        }.observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                // The resolved waypoint goes to the editor, the overlay and the pager in the
                // class's usual order.
                simulationEditor.onAddressResolved(it)
                markers?.onAddressResolved(it)
                partsAdapter?.onAddressResolved(it)
            }, {
                Logger.error(
                    "Couldn't resolve address for waypoint %s at location %f,%f", it, waypoint, waypoint.latitude,
                    waypoint.longitude
                )
            })
    }
}
