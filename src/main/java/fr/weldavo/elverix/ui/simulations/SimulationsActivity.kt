/*
 * Lists the simulations, loading them in onResume and again after every change made through run,
 * so the list follows the repository after a rename, duplicate, delete, favourite toggle, creation
 * or import. Selection is kept by the adapter: once a row is selected, taps toggle selection
 * instead of opening the editor. Each selection change invalidates the options menu, and
 * onPrepareOptionsMenu then swaps the navigation items for the selection actions. Import takes two
 * activity results in a row: a document picker, then ImportActivity with the picked uri, whose OK
 * result reloads the list.
 */
package fr.weldavo.elverix.ui.simulations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import ads.AdManager
import app.analytics.AnalyticsTracker
import app.databinding.SimulationsActivityBinding
import app.logging.Logger
import app.preferences.Preferences
import app.ui.ToolbarActivity
import app.util.Dialogs
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDispose
import recycler.EmptyViewObserver
import recycler.SelectableAdapter
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import fr.weldavo.elverix.ui.about.AboutActivity
import fr.weldavo.elverix.ui.imports.ImportActivity
import fr.weldavo.elverix.ui.settings.SettingsActivity
import fr.weldavo.elverix.ui.simulation.SimulationActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject

/**
 * The home screen: the simulations, favourites first in the chosen order. A long press selects
 * simulations to rename, duplicate or delete them.
 */
class SimulationsActivity : ToolbarActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, SimulationsActivity::class.java)

        /**
         * onActivityResult tells the picker result from the import result by these codes, so they
         * must differ.
         */
        private const val REQUEST_PICK_FILE = 1
        private const val REQUEST_IMPORT = 2
    }

    private val simulationRepository: SimulationRepository by inject()
    private val preferences: Preferences by inject()
    private val adManager: AdManager by inject()
    private val analytics: AnalyticsTracker by inject()

    private lateinit var binding: SimulationsActivityBinding
    private lateinit var adapter: SimulationsAdapter

    private val scope by lazy { AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SimulationsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.simulations_title)
        adManager.loadAd(this, binding.adView)

        adapter = SimulationsAdapter(this, preferences)
        adapter.registerAdapterDataObserver(EmptyViewObserver(binding.simulationsList, binding.emptyView))
        adapter.setOnItemClickListener(object : SelectableAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) = onSimulationClick(position)
        })
        adapter.setOnItemLongClickListener(object : SelectableAdapter.OnItemLongClickListener {
            override fun onItemLongClick(view: View, position: Int): Boolean {
                // A long press toggles the row, which starts selection mode when nothing was
                // selected.
                adapter.setSelected(position, !adapter.isSelected(position), false)
                return true
            }
        })
        adapter.setOnSelectionChangedListener(object : SelectableAdapter.OnSelectionChangedListener {
            // Rebuilds the menu so its items match the new selected count.
            override fun onSelectionChanged(position: Int, selected: Boolean, totalSelectedCount: Int) = invalidateOptionsMenu()
        })
        adapter.setOnFavoriteClickListener(object : SimulationsAdapter.OnFavoriteClickListener {
            override fun onFavoriteClick(position: Int, simulation: Simulation) {
                // The flag is flipped on the shown object before the update is sent; run reloads
                // the list once the update completes.
                simulation.favorite = !simulation.favorite
                run(simulationRepository.updateSimulation(simulation).ignoreElement())
            }
        })
        binding.simulationsList.layoutManager = LinearLayoutManager(this)
        binding.simulationsList.adapter = adapter

        // doOnSuccess opens the editor for the new id on the main thread; completing then makes
        // run reload the list.
        binding.newSimulationButton.setOnClickListener { askName(R.string.simulations_new_title, "", R.string.simulations_new_create) { name ->
            run(simulationRepository.createSimulation(name).observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { startActivity(SimulationActivity.createIntent(this, it.id)) }.ignoreElement())
        } }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume shows changes made in the editor or other screens.
        loadSimulations()
    }

    private fun loadSimulations() {
        // toList waits for the whole stream, so the adapter receives every simulation in one
        // setItems call.
        simulationRepository.loadSimulations(null, preferences.getItinerariesOrder())
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scope)
            .subscribe({ simulations ->
                adapter.setItems(simulations)
                // Menu visibility depends on the selection, so it is computed again against the
                // new items.
                invalidateOptionsMenu()
                analytics.logSimulationsLoaded(simulations)
            }, { Logger.error("Couldn't load simulations", it) })
    }

    private fun onSimulationClick(position: Int) {
        // In selection mode the tap only toggles this row and returns before the analytics call
        // and navigation.
        if (selectedSimulations().isNotEmpty()) {
            adapter.setSelected(position, !adapter.isSelected(position), false)
            return
        }
        analytics.logSimulationsItemClick(position, adapter.itemCount)
        (adapter.getItem(position) as? Simulation)?.let { startActivity(SimulationActivity.createIntent(this, it.id)) }
    }

    /**
     * filterIsInstance drops any selected item that isn't a Simulation.
     */
    private fun selectedSimulations(): List<Simulation> = adapter.getSelectedItems().filterIsInstance<Simulation>()

    /** Runs a change, then shows the list again. */
    private fun run(change: Completable) {
        // Reloads only on success; a failure is logged and the list is left as it was.
        change.observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scope)
            .subscribe({ loadSimulations() }, { Logger.error("Couldn't change simulations", it) })
    }

    private fun askName(titleRes: Int, name: String, actionRes: Int, onName: (String) -> Unit) {
        // The field is filled with the current name, and the dialog callback reads its text when
        // the action is confirmed.
        val editText = EditText(this).apply { setText(name) }
        Dialogs.showEditTextDialogFromResources(this, titleRes, R.string.simulations_name_message, editText, actionRes) { _, text ->
            onName(text.text.toString())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.simulations, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val count = selectedSimulations().size
        // With 0 selected: settings, about and import. With 1: rename, duplicate and delete. With
        // 2 or more: duplicate and delete.
        menu.findItem(R.id.menuRename).isVisible = count == 1
        menu.findItem(R.id.menuDuplicate).isVisible = count > 0
        menu.findItem(R.id.menuDelete).isVisible = count > 0
        menu.findItem(R.id.menuSettings).isVisible = count == 0
        menu.findItem(R.id.menuAbout).isVisible = count == 0
        menu.findItem(R.id.menuImport).isVisible = count == 0
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Captured when the item is picked, so the rename and delete callbacks act on this list
        // even if they run later. Rename is shown only with exactly one selected, so first() is
        // that simulation.
        val selected = selectedSimulations()
        when (item.itemId) {
            R.id.menuRename -> askName(R.string.simulations_rename_title, selected.first().name, R.string.simulations_rename_action) { name ->
                run(simulationRepository.renameSimulation(selected.first(), name))
            }
            R.id.menuDuplicate -> run(simulationRepository.duplicateSimulations(selected).ignoreElements())
            R.id.menuDelete -> Dialogs.createYesNoDialogFromResources(this, R.string.simulations_delete_title, R.string.simulations_delete_message) { _, _ ->
                run(simulationRepository.deleteSimulations(selected).ignoreElements())
            }
            R.id.menuSettings -> startActivity(SettingsActivity.createIntent(this))
            R.id.menuAbout -> startActivity(AboutActivity.createIntent(this))
            // The picker offers openable documents of any type; its result arrives in
            // onActivityResult under REQUEST_PICK_FILE.
            R.id.menuImport -> startActivityForResult(
                Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"),
                REQUEST_PICK_FILE,
            )
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result without a uri does nothing. lastPathSegment is passed as it
        // is and can be null.
        val uri = data?.data
        if (requestCode == REQUEST_PICK_FILE && resultCode == Activity.RESULT_OK && uri != null) {
            startActivityForResult(ImportActivity.newIntent(this, uri, uri.lastPathSegment), REQUEST_IMPORT)
        } else if (requestCode == REQUEST_IMPORT && resultCode == Activity.RESULT_OK) {
            // Only an OK result from the import reloads here.
            loadSimulations()
        }
    }
}
