/*
 * Shows the saved import profiles in a list and lets the user open, create, import from a URL,
 * rename, duplicate, delete and sort them. User actions go to ImportViewModel, and loaded data
 * comes back through its allProfiles LiveData, where onProfilesLoaded sorts it by the current
 * sortOrder and hands it to the adapter. Opening or creating a profile launches the editor through
 * importLauncher, and a RESULT_OK result triggers a fresh load. The sort order lives only in a
 * field, so changing it means loading the list again.
 */
package fr.weldavo.elverix.ui.imports

import ads.AdManager
import recycler.SelectableAdapter
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.EntypoIcons
import app.databinding.ImportProfilesBinding
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.converter.importer.ProfileSource
import fr.weldavo.elverix.extensions.setPopupMenu
import kotlinx.coroutines.runBlocking
import app.logging.Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.ui.ToolbarActivity
import app.util.Dialogs

/**
 * Receives the duplicate, rename and delete callbacks from ProfilesAdapter rows and plain row
 * clicks from SelectableAdapter.
 */
class ImportProfilesActivity : ToolbarActivity(), ProfilesAdapter.ProfilesAdapterListener, SelectableAdapter.OnItemClickListener {
    companion object {
        /**
         * Starting this screen needs no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ImportProfilesActivity::class.java)
        }
    }

    private val adManager: AdManager by inject()
    private val viewModel: ImportViewModel by viewModel()

    // opens the profile editor, then reloads the list when it returns OK
    private val importLauncher = registerForActivityResult(StartActivityForResult()) {
        // Any other result code leaves the list as it was.
        if (it.resultCode == Activity.RESULT_OK) {
            reloadProfiles()
        }
    }

    private lateinit var binding: ImportProfilesBinding
    private lateinit var adapter: ProfilesAdapter
    /**
     * Starts as alphabetical for each new instance, because onCreate never restores it from
     * savedInstanceState.
     */
    private var sortOrder: ImportProfilesOrder = ImportProfilesOrder.ALPHANUMERIC

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImportProfilesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setBackNavigationEnabled(true)
        setTitle(R.string.importProfiles_title)

        adapter = ProfilesAdapter(this).apply {
            setListener(this@ImportProfilesActivity)
            setOnItemClickListener(this@ImportProfilesActivity)
        }
        binding.profilesList.setHasFixedSize(true)
        binding.profilesList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        binding.profilesList.layoutManager = LinearLayoutManager(this)
        binding.profilesList.adapter = adapter

        // The popup is anchored to the add button. Returning true marks a menu item as handled,
        // and unknown ids return false.
        binding.addButton.setPopupMenu(R.menu.import_profiles_fab, Gravity.TOP or Gravity.RIGHT) {
            when (it.itemId) {
                R.id.menuNew -> {
                    openNewProfile()
                    true
                }
                R.id.menuImport -> {
                    showImportUrlDialog()
                    true
                }
                else -> false
            }
        }

        // The observer is tied to this activity's lifecycle and is registered before the first
        // load, so that load's result reaches onProfilesLoaded.
        viewModel.allProfiles.observe(this) { onProfilesLoaded(it) }
        reloadProfiles()
        adManager.loadAd(this, binding.adView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.import_profiles, menu)

        // sort menu icon
        menu.findItem(R.id.menuSort).icon = IconDrawable(this, EntypoIcons.entypo_select_arrows)
            .sizeRes(R.dimen.fab_iconSize)
            .colorRes(R.color.primaryTextColor)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The dialog preselects sortOrder.ordinal, and onSortOrderSelected maps the picked row
        // back through values(). The rows of SortByAdapter must therefore be in the same order as
        // ImportProfilesOrder.
        if (item.itemId == R.id.menuSort) {
            // display a dialog with the current sorting
            AlertDialog.Builder(this)
                .setTitle(R.string.importProfiles_sortDialog_title)
                .setSingleChoiceItems(
                    SortByAdapter(this),
                    sortOrder.ordinal,
                ) { dialog, which -> onSortOrderSelected(dialog, which) }
                .setNegativeButton(R.string.cancel, null)
                .show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * No reload is requested here, so the list changes only if the view model publishes new data
     * to allProfiles.
     */
    override fun onDuplicate(position: Int, profileSource: ProfileSource) {
        viewModel.duplicateProfile(this, profileSource)
    }

    override fun onItemClick(itemView: View, position: Int) {
        // Every adapter item is expected to be a ProfileSource; any other item would throw
        // ClassCastException.
        val profileSource = adapter.getItem(position) as ProfileSource
        importLauncher.launch(ImportProfileActivity.createIntentWithProfile(this, profileSource))
    }

    override fun onRename(position: Int, profileSource: ProfileSource.Custom) {
        val editText = EditText(this).apply {
            // The field is prefilled with the current name, which is also shown in the dialog
            // message.
            setText(profileSource.profile.name)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }
        Dialogs.showEditTextDialog(
            context = this,
            title = getString(R.string.importProfiles_rename_dialog_title),
            message = getString(R.string.importProfiles_rename_dialog_message, profileSource.profile.name),
            editText = editText,
            actionButtonRes = R.string.validate,
            submitAction = { dialog, _ -> renameProfile(profileSource, editText, dialog) },
        )
    }

    /**
     * As with duplication, nothing here reloads the list directly.
     */
    override fun onDelete(position: Int, profileSource: ProfileSource.Custom) {
        viewModel.deleteProfile(this, profileSource)
    }

    private fun reloadProfiles() {
        // Results arrive asynchronously through the allProfiles observer, not as a return value.
        viewModel.loadProfiles(this)
    }

    private fun showImportUrlDialog() {
        val editText = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        }
        Dialogs.showEditTextDialog(
            context = this,
            title = "Load profile from URL",
            message = null,
            editText = editText,
            actionButtonRes = R.string.validate,
            submitAction = { dialog, _ -> importFromUrl(editText, dialog) },
        )
    }

    private fun openNewProfile() {
        importLauncher.launch(ImportProfileActivity.createIntent(this))
    }

    /**
     * Sorting happens on every load, so a new sortOrder takes effect only after a reload.
     * compareValues puts null before any value. For example, priorities 1, 5 and 3 become 5, 3, 1
     * under HIGHEST_PRIORITY_FIRST and 1, 3, 5 under LOWEST_PRIORITY_FIRST.
     */
    private fun onProfilesLoaded(profiles: List<ProfileSource>) {
        Logger.info("Loaded profiles: %s", profiles)
        val list = when (sortOrder) {
            ImportProfilesOrder.ALPHANUMERIC -> profiles.sortedWith { o1, o2 ->
                compareValues(o1.profile.name, o2.profile.name)
            }
            ImportProfilesOrder.HIGHEST_PRIORITY_FIRST -> profiles.sortedWith { o1, o2 ->
                compareValues(o2.profile.priority, o1.profile.priority)
            }
            ImportProfilesOrder.LOWEST_PRIORITY_FIRST -> profiles.sortedWith { o1, o2 ->
                compareValues(o1.profile.priority, o2.profile.priority)
            }
        }
        adapter.setItems(list)
    }

    private fun importFromUrl(editText: EditText, dialog: DialogInterface) {
        // Uri.parse does not validate the text, so a malformed address only fails later, during
        // loading, and ends up in the error branch below.
        val uri = Uri.parse(editText.text.toString())
        // The profile loads in the background; once loadProfileFromUri completes (await then returns
        // at once), the editor opens, or an unreadable URL or profile is reported, and the dialog
        // closes.
        val profileFromUri = viewModel.loadProfileFromUri(uri)
        // The completion handler may run off the main thread, so the dialog and launch work is
        // posted to the UI thread.
        profileFromUri.invokeOnCompletion { error ->
            runOnUiThread {
                if (error == null) {
                    // The deferred has already completed without error, so this blocking await
                    // returns its value at once.
                    importLauncher.launch(ImportProfileActivity.createIntentWithProfile(this, runBlocking { profileFromUri.await() }))
                } else {
                    Logger.error("Unable to load profile from %s", error, uri)
                    Dialogs.showDialog(this, getString(R.string.import_error_dialog_title), error.message)
                }
                // The dialog is dismissed whether the load succeeded or failed.
                dialog.dismiss()
            }
        }
    }

    private fun renameProfile(profileSource: ProfileSource.Custom, editText: EditText, dialog: DialogInterface) {
        // The entered text is passed on exactly as typed, with no trimming or empty check.
        viewModel.renameProfile(this, profileSource, editText.text.toString())
    }

    private fun onSortOrderSelected(dialog: DialogInterface, which: Int) {
        // which indexes straight into the enum values, so it relies on the dialog rows matching
        // the declaration order.
        val order: ImportProfilesOrder = ImportProfilesOrder.values()[which]
        // Picking the current order again only closes the dialog and does not reload.
        if (order != sortOrder) {
            sortOrder = order
            reloadProfiles()
        }
        dialog.dismiss()
    }


}
