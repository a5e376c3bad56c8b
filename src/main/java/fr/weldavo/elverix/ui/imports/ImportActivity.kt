/*
 * Lets the user import a simulation file into the app: it resolves the file URI, lets the view
 * model pick or detect a profile, previews the result on a map, and then exports it. Observers on
 * the view model's live data drive the UI, so the flow runs from prepareImporter to allProfiles,
 * then selectionEvents, then importResults. The map observers are registered only in onMapReady,
 * so automatic preview and overlay drawing wait for the map. A bottom sheet holds the profile
 * form, and its slide position sets the map's bottom padding. The import menu action exports the
 * previewed Simulation and returns its id to the caller.
 */
package fr.weldavo.elverix.ui.imports

import ads.AdManager
import app.analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import banner.Banner
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.databinding.ImportActivityBinding
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.converter.importer.ProfileSource
import fr.weldavo.elverix.domain.converter.importer.profile.Profile
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.extensions.hideAnimated
import fr.weldavo.elverix.extensions.setSelectedPosition
import fr.weldavo.elverix.extensions.showAnimated
import fr.weldavo.elverix.ui.about.FeedbackFile
import fr.weldavo.elverix.ui.about.SendFeedbackActivity
import state.ImportState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.logging.Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import mapmarker.GoogleOverlayProvider
import mapmarker.OverlayProvider
import app.preferences.Preferences
import app.ui.ToolbarActivity
import app.util.CameraUpdateHelper
import app.util.Dialogs

class ImportActivity : ToolbarActivity(), OnMapReadyCallback {
    private val adManager: AdManager by inject()
    private val analytics: AnalyticsTracker by inject()
    private val preferences: Preferences by inject()

    private val viewModel: ImportViewModel by viewModel()
    /**
     * Read lazily from the launch intent, so it is null when the activity was opened by an
     * external intent without EXTRA_URI; resolveUri then falls back to the intent's data or
     * extras.
     */
    private val uri by lazy {
        intent.getParcelableExtra<Uri>(EXTRA_URI)
    }
    /**
     * May be null; it is passed to the importer and is used as the file name in sendFile, with a
     * string resource as the fallback.
     */
    private val fallbackName by lazy {
        intent.getStringExtra(EXTRA_FALLBACK_NAME)
    }

    // Initialized in onCreate
    private lateinit var binding: ImportActivityBinding

    // Initialized in onMapReady
    private var mapController: OverlayProvider? = null
    /**
     * Only onSlide checks whether this has been set; the other map uses run from observers or
     * callbacks that assume onMapReady has already run.
     */
    private lateinit var map: GoogleMap
    /**
     * Kept so that the padding computed from the bottom sheet before the map exists can be applied
     * in onMapReady.
     */
    private var mapBottomPadding: Int = 0

    // Initialized in onCreateOptionsMenu
    private var importMenuItem: MenuItem? = null

    // Initialized in onCreate
    private lateinit var adapter: SelectProfileAdapter

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImportActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setBackNavigationEnabled(true)
        setTitle(R.string.import_title)
        ///////////
        // Stop early when no URI can be resolved
        val uri = resolveUri()
        // Without a URI nothing can be imported, so the dialog finishes the activity when
        // dismissed, and the return skips all of the setup below.
        if (uri == null) {
            Dialogs.showDialog(
                this,
                getString(R.string.import_error_dialog_title),
                getString(R.string.import_error_noUri_dialog_content),
                dismissListener = { dismissAndFinish(it) },
            )
            return
        }
        Logger.info("Importing simulation %s", uri)
        ///////////
        // Prepare profile selection widget
        adapter = SelectProfileAdapter(this)
        // The spinner stays disabled until onProfileSourceChanged sees the first successful
        // selection, and the check in onItemSelected means filling the adapter does not send a
        // source back to the view model.
        binding.profileSpinner.isEnabled = false
        binding.profileSpinner.adapter = adapter
        binding.profileSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    selectedItemPosition: Int,
                    id: Long,
                ) {
                    if (binding.profileSpinner.isEnabled) {
                        when (val item = adapter.getItem(selectedItemPosition)) {
                            is ProfileSource.BuiltIn -> viewModel.selectProfileSource(item)
                            is ProfileSource.Custom -> viewModel.selectProfileSource(item)
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        ///////////
        binding.configContainer.let { ui ->
            val behavior = BottomSheetBehavior.from(ui)
            // Starts expanded so the profile form is visible at once.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.addBottomSheetCallback(
                object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Once the sheet settles, the camera is framed again on the previewed
                        // Simulation, if there is one, so its bounds fit the area above the sheet.
                        if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                            newState == BottomSheetBehavior.STATE_HALF_EXPANDED ||
                            newState == BottomSheetBehavior.STATE_COLLAPSED
                        ) {
                            ((viewModel.importResults.value as? ImportState.Success)?.value as? Simulation)?.let { simulation ->
                                val update = CameraUpdateHelper.buildCameraUpdate(this@ImportActivity, simulation)
                                if (update != null) CameraUpdateHelper.animateCamera(map, update)
                            }
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // Padding grows with how far the sheet is open, for example height 800,
                        // peek 200 and offset 0.5 give (800 - 200) * 0.5 = 300 pixels.
                        mapBottomPadding =
                            ((bottomSheet.height - behavior.peekHeight) * slideOffset).toInt()
                        if (::map.isInitialized) {
                            map.setPadding(0, 0, 0, mapBottomPadding)
                        }
                    }
                },
            )
            // Calculate map padding
            if (ui.isLaidOut && !ui.isLayoutRequested) {
                // The sheet starts expanded, so the first padding is the full height minus the
                // peek height.
                mapBottomPadding = binding.configContainer.height - behavior.peekHeight
            } else {
                // Before layout the height is still zero, so the padding is computed on the first
                // layout pass instead.
                ui.addOnLayoutChangeListener(
                    object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int,
                        ) {
                            // Removes itself so the padding is computed only once, on the first
                            // layout.
                            view.removeOnLayoutChangeListener(this)
                            mapBottomPadding = binding.configContainer.let { it.height - behavior.peekHeight }
                        }
                    },
                )
            }
        }

        // onMapReady runs when the map is available, which may be after onCreate has returned.
        supportFragmentManager
            .findFragmentById(R.id.mapFragment)
            .let { it as SupportMapFragment }
            .getMapAsync(this)

        ///////////
        viewModel.prepareImporter(this, uri, fallbackName)
        // Three observers chain the flow: the profiles list fills the spinner, a selected source
        // syncs the spinner, and the modified flag switches save mode.
        viewModel.allProfiles.observe(this, ::onProfilesLoaded)
        viewModel.selectionEvents.observe(this, ::onProfileSourceChanged)
        viewModel.modified.observe(this, ::onSaveModeChanged)
        binding.let { ui ->
            ui.profilesButton.setOnClickListener(::openImportProfiles)
            ui.saveButton.setOnClickListener(::ignoreClick)
            ui.fabButton.setOnClickListener(::onPreviewClicked)
        }
        ///////////
        adManager.loadAd(this, binding.adView)
    }

    /**
     * The import item is kept in importMenuItem so setLoading can turn it on and off; until the
     * menu is created that field stays null.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val consumed = super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.import_simulation, menu)
        menu.findItem(R.id.menuImport).let { item ->
            item.icon = IconDrawable(this, FontAwesomeIcons.fa_check)
                .colorRes(R.color.white)
                .actionBarSize()
            importMenuItem = item
        }
        menu.findItem(R.id.menuSendFile).let { item ->
            item.icon = IconDrawable(this, FontAwesomeIcons.fa_send)
                .colorRes(R.color.white)
                .actionBarSize()
        }

        return consumed
    }

    /**
     * Removes the overlays drawn on the map before the activity goes away.
     */
    override fun onDestroy() {
        mapController?.clear()
        mapController = null
        super.onDestroy()
    }

    /**
     * Map styling comes from the stored preference, and the padding saved from the bottom sheet is
     * applied straight away.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map.isBuildingsEnabled = false
        map.isIndoorEnabled = false
        map.mapType = preferences.getMapType()
        map.uiSettings.isMapToolbarEnabled = false
        map.uiSettings.isCompassEnabled = false
        map.setPadding(0, 0, 0, mapBottomPadding)
        // Init map "rendering" objects
        mapController = GoogleOverlayProvider(this, map)
        // This is a second observer on selectionEvents. It triggers the automatic preview, and it
        // is registered here because it leads to showSimulation, which draws on the map.
        viewModel.selectionEvents.observe(this, ::onProfileAutoSelect)
        viewModel.importResults.observe(this, ::showSimulation)
    }

    /**
     * Import works only when a Simulation preview has succeeded; otherwise the item returns false.
     * The profile is read from the form at tap time so analytics records the profile that was in
     * use.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuImport -> {
                val profile = viewModel.formState.toProfile()
                when (val state = viewModel.importResults.value) {
                    is ImportState.Success -> {
                        (state.value as? Simulation)?.let { simulation ->
                            viewModel.exportSimulation(simulation)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(::onImportStarted)
                                .doOnSuccess(::onImportDone)
                                .`as`(
                                    AutoDispose.autoDisposable(
                                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY),
                                    ),
                                )
                                .subscribe(
                                    {
                                        onSimulationImported(
                                            profile = profile,
                                            simulation = it,
                                        )
                                    },
                                    ::onImportError,
                                )

                            true
                        } ?: false
                    }

                    else -> false
                }
            }

            // The item is reported as handled whether or not a URI can be resolved.
            R.id.menuSendFile -> true.apply { sendFile() }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs each time the view model publishes the list, and asks it to detect a profile after
     * every load.
     */
    private fun onProfilesLoaded(list: List<ProfileSource>) {
        // Inject profiles list
        adapter.setItems(list)
        // Selection observation starts only once the adapter holds the list, so indexOfItem can
        // find the source.
        viewModel.autodetectProfile(this)
    }

    /**
     * Non-success states are ignored here; onProfileAutoSelect shows the error for them.
     */
    private fun onProfileSourceChanged(state: ImportState) {
        if (state !is ImportState.Success) return
        binding.profileSpinner.isEnabled = true

        (state.value as? ProfileSource)?.let { source ->
            Logger.info("Profile source selected $source")
            // Both kinds of source carry a Profile, so analytics gets the same type whichever kind
            // was chosen.
            val profile: Profile = when (source) {
                is ProfileSource.BuiltIn -> source.profile
                is ProfileSource.Custom -> source.profile
            }
            // Track the profile selection
            analytics.logProfileSelected(profile)
            // Keep the spinner in sync with the selected source
            binding.profileSpinner.setSelectedPosition(
                adapter.indexOfItem(source),
            )
        }
    }

    /**
     * Does nothing until a source has been selected. A built-in source offers "save as" and a
     * custom one offers "save", and the button is shown only while the form differs from the
     * source.
     */
    private fun onSaveModeChanged(saveMode: Boolean) {
        val state = viewModel.selectionEvents.value as? ImportState.Success ?: return
        when (state.value as? ProfileSource) {
            is ProfileSource.BuiltIn -> {
                binding.saveButton.setImageResource(R.drawable.icon_saveas)
                binding.saveButton.contentDescription =
                    getString(R.string.import_config_saveAs_contentDescription)
            }

            is ProfileSource.Custom -> {
                binding.saveButton.setImageResource(R.drawable.icon_save)
                binding.saveButton.contentDescription =
                    getString(R.string.import_config_save_contentDescription)
            }

            null -> {}
        }
        binding.saveButton.visibility = if (saveMode) View.VISIBLE else View.GONE
        // Posted so the FAB animates after the current layout pass; the FAB is shown only in save
        // mode.
        binding.fabButton.post {
            updateFabVisibility(saveMode)
        }
    }

    private fun updateFabVisibility(visible: Boolean) = when {
        visible -> binding.fabButton.showAnimated()
        else -> binding.fabButton.hideAnimated()
    }

    private fun openImportProfiles(view: View) {
        startActivity(ImportProfilesActivity.createIntent(this))
    }

    private fun ignoreClick(view: View) {
        // Nothing to do
    }

    /**
     * Previews with the profile currently in the form; the result comes back through importResults
     * to showSimulation, which clears the loading state.
     */
    private fun onPreviewClicked(view: View) {
        val profile = viewModel.formState.toProfile()
        Logger.info("Preview simulation with profile $profile")
        setLoading(true)
        viewModel.importSimulation(this, profile)
    }

    // Automatic selection of the profile
    private fun onProfileAutoSelect(state: ImportState) {
        // Any state other than Success is treated as an unreadable file and stops the spinner.
        if (state !is ImportState.Success) {
            // The error path stops the progress indicator because no import will follow.
            Toast.makeText(this, R.string.import_error_unableToReadFile, Toast.LENGTH_LONG).show()
            setLoading(false)
            return
        }
        // A success value that is not a ProfileSource is handled the same way as an empty source
        // and leads to the banner below.
        val source = state.value as? ProfileSource
        Logger.info("Auto-selecting first profile source found: $source")
        val profile = when (source) {
            is ProfileSource.BuiltIn -> source.profile
            is ProfileSource.Custom -> source.profile
            null -> {
                null
            }
        }
            // Automatically choose the first compatible profile
            ?: kotlin.run {
                // The banner is attached to the container, and its positive action opens the
                // feedback screen with the file attached.
                Logger.warn("No compatible profile found")
                setLoading(false)
                analytics.logProfileNotFound()
                // Offer to send the file when no profile matches
                Banner.Builder(this)
                    .attachTo(binding.container, -1)
                    .message(R.string.import_error_noCompatibleProfileFound)
                    .positiveAction(R.string.import_error_noCompatibleProfileFound_actionSendFile) {
                        this.sendFile()
                        it.dismiss()
                    }
                    .negativeAction(R.string.ok) {
                        it.dismiss()
                    }
                    .show()
                return
            }
        // Auto-selection starts a preview at once, without waiting for the user to press the FAB.
        setLoading(true)
        viewModel.importSimulation(this, profile)
    }

    /**
     * A failed state shows a toast and returns early, so this path does not clear the loading
     * state.
     */
    private fun showSimulation(state: ImportState) {
        if (state !is ImportState.Success) {
            Toast.makeText(this, R.string.import_error_unableToReadFile, Toast.LENGTH_LONG).show()
            return
        }
        // Overlays from an earlier preview are cleared before drawing, so choosing another profile
        // replaces the preview instead of stacking on it.
        val importResult = state.value as Simulation

        // Cleanup previous overlays
        mapController?.clear()

        // A file that parses but has no parts only shows a toast; the map stays empty and the
        // title is left unchanged.
        if (importResult.parts.isEmpty()) {
            Toast.makeText(this, R.string.import_error_importIsEmpty, Toast.LENGTH_SHORT).show()
        } else {
            mapController?.setSimulation(importResult)
            title = importResult.name
            val update = CameraUpdateHelper.buildCameraUpdate(this, importResult)
            if (update != null) {
                CameraUpdateHelper.animateCamera(map, update)
            }
        }
        setLoading(false)
    }

    /**
     * Runs when the export subscription starts, which disables the import item and blocks a second
     * tap.
     */
    private fun onImportStarted(d: Disposable) {
        setLoading(true)
    }

    /**
     * Only the success path clears loading here; onImportError shows a dialog.
     */
    private fun onImportDone(s: Simulation) {
        setLoading(false)
    }

    /**
     * The caller reads the id with getSimulationId.
     */
    private fun onSimulationImported(profile: Profile, simulation: Simulation) {
        analytics.logSimulationImport(profile.type, simulation)
        setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_SIMULATION_ID, simulation.id))
        finish()
    }

    /**
     * The dialog uses the activity title, which is the simulation name once a preview has
     * succeeded, and the exception's localized message.
     */
    private fun onImportError(e: Throwable) {
        Logger.error("Couldn't import simulation", e)
        AlertDialog.Builder(this)
            .setTitle(this.title)
            .setMessage(e.localizedMessage)
            .setPositiveButton(R.string.ok) { d, _ -> d.dismiss() }
            .show()
    }

    // Assuming we don't have a resolved URI, still try to find a useful URI
    private fun resolveUriFromIntent(intent: Intent): Uri? {
        // Simple data URI ? (Using a simple "open" intent with the specific content type)
        intent.data?.let { return it }
        // URI sent using Action.Send/Action.SendMulti
        intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { return it }
        // Try to resolve an URI from text
        val url = intent.getStringExtra(Intent.EXTRA_TEXT)
        // Any exception thrown while parsing the text is logged, and the method then returns null.
        try {
            return Uri.parse(url)
        } catch (e: Exception) {
            Logger.error("Couldn't resolve URI %s", e, url ?: "null")
        }
        return null
    }

    /**
     * An explicit EXTRA_URI takes priority; otherwise the intent data, then EXTRA_STREAM, then
     * EXTRA_TEXT are tried in that order.
     */
    private fun resolveUri() = uri ?: resolveUriFromIntent(intent)

    /**
     * Does nothing when no URI can be resolved.
     */
    private fun sendFile() {
        resolveUri()?.let { uri ->
            val fileName = fallbackName ?: getString(R.string.import_sendFile_title_fallback)
            val extra = FeedbackFile(
                uri,
                fileName,
                getString(R.string.import_sendFile_subtitle),
            )
            startActivity(
                SendFeedbackActivity.newIntent(
                    this,
                    arrayOf(extra),
                    SendFeedbackActivity.Subject.NEED_HELP_ON_IMPORT,
                    getString(R.string.import_sendFile_message),
                ),
            )
        }
    }

    /**
     * Used as the dismiss listener of the no-URI dialog, so closing it in any way ends the
     * activity.
     */
    private fun dismissAndFinish(it: DialogInterface) {
        it.dismiss()
        finish()
    }

    /**
     * Shows the progress bar and disables the import item while loading; before the menu is
     * created, only the progress bar changes.
     */
    override fun setLoading(loading: Boolean) {
        binding.loadingProgress.visibility = if (loading) View.VISIBLE else View.GONE
        importMenuItem?.isEnabled = !loading
    }

    companion object {
        /**
         * Extra keys are prefixed with the class name.
         */
        private const val EXTRA_URI = "ImportActivity.EXTRA_URI"
        private const val EXTRA_FALLBACK_NAME = "ImportActivity.EXTRA_FALLBACK_NAME"
        private const val RESULT_SIMULATION_ID = "ImportActivity.RESULT_SIMULATION_ID"

        /**
         * fallbackName may be null, and the activity then falls back to a string resource when
         * sending the file.
         */
        fun newIntent(context: Context, uri: Uri, fallbackName: String?): Intent =
            Intent(context, ImportActivity::class.java)
                .putExtra(EXTRA_URI, uri)
                .putExtra(EXTRA_FALLBACK_NAME, fallbackName)

        /**
         * Returns 0 when the result intent has no simulation id.
         */
        fun getSimulationId(it: Intent): Long = it.getLongExtra(RESULT_SIMULATION_ID, 0)
    }
}
