/*
 * Lets the user edit an import profile's name, priority and format, then save it as a custom
 * profile. onCreate reads the optional ProfileSource from the launching intent and passes it to
 * the view model. It copies the view model's form state into the fields, then adds listeners that
 * write each edit back and mark the form modified. That flag enables the save item, which
 * onCreateOptionsMenu creates disabled. Selecting the item runs saveProfile, which always saves a
 * Custom source and shows a toast when the save completes.
 */
package fr.weldavo.elverix.ui.imports

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import app.databinding.ImportProfileBinding
import app.logging.Logger
import app.ui.ToolbarActivity
import ads.AdManager
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.converter.ConverterFormat
import fr.weldavo.elverix.domain.converter.importer.ProfileSource
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ImportProfileActivity : ToolbarActivity() {


    private val adManager: AdManager by inject()

    private lateinit var binding: ImportProfileBinding

    private val viewModel: ImportViewModel by viewModel()

    private var saveMenuItem: MenuItem? = null

    /**
     * Lazy, so the extra is read once, on first use. It is null when the activity was started with
     * createIntent.
     */
    private val profileSource: ProfileSource? by lazy {
        intent.getSerializableExtra(EXTRA_PROFILE_SOURCE) as ProfileSource?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImportProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setBackNavigationEnabled(true)
        setTitle(R.string.importProfile_title)

        // Display profile info
        Logger.info("Displaying detail for profile source: %s", profileSource ?: "null")
        // Must run before the form values below are read, because they come from the form state
        // that this selection fills.
        viewModel.selectProfileSource(profileSource)

        // Set initial form values
        binding.nameEdit.setText(viewModel.formState.name.get())
        binding.priorityEdit.setText(viewModel.formState.priority.get().toString())

        // A missing type falls back to GPX, so one button is always checked.
        val checkedId = when (viewModel.formState.type.get()) {
            null -> R.id.typeGpxButton
            ConverterFormat.GPX -> R.id.typeGpxButton
            ConverterFormat.KML -> R.id.typeKmlButton
        }
        // This runs before the checked-change listener is set, so the initial selection does not
        // mark the form modified.
        binding.typeGroup.check(checkedId)

        // The watchers are added after the setText calls above, so filling the form does not count
        // as an edit.
        binding.nameEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel.formState.name.set(s.toString())
                viewModel.setModified(true)
            }
        })

        binding.priorityEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Ignore text that is not a number, such as an emptied field
                val priority = s.toString().toIntOrNull() ?: return
                // For example, "12" stores 12. Text such as "-" returns early, leaving the
                // previous priority and the modified flag untouched.
                viewModel.formState.priority.set(priority)
                viewModel.setModified(true)
            }
        })

        // Any id other than the two buttons throws IllegalStateException through error().
        binding.typeGroup.setOnCheckedChangeListener { _, checkedId ->
            viewModel.formState.type.set(
                when (checkedId) {
                    R.id.typeGpxButton -> ConverterFormat.GPX
                    R.id.typeKmlButton -> ConverterFormat.KML
                    else -> error("Invalid id")
                }
            )
            viewModel.setModified(true)
        }

        viewModel.modified.observe(this) {
            // The menu may not be created yet when this fires, hence the nullable item. Any
            // modified change, true or false, enables saving.
            saveMenuItem?.isEnabled = true
        }

        // Loads the ad into the layout's ad view once the form is set up.
        adManager.loadAd(this, binding.adView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.import_profile, menu)

        val menuItem = menu.findItem(R.id.menuSave)
        // Saving stays disabled until an edit triggers setModified.
        menuItem.isEnabled = false

        // A Custom source keeps the Save label and icon. Any other source, or none, gets Save As,
        // because saving creates a new custom profile.
        if (profileSource is ProfileSource.Custom) {
            menuItem.title = getString(R.string.import_config_save_contentDescription)
            menuItem.setIcon(R.drawable.icon_save)
        } else {
            menuItem.title = getString(R.string.import_config_saveAs_contentDescription)
            menuItem.setIcon(R.drawable.icon_saveas)
        }

        // Kept so the modified observer in onCreate can enable the item later.
        saveMenuItem = menuItem

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuSave -> {
                saveProfile()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun saveProfile() {
        val form = viewModel.formState
        // Copied to a local val so the when below can smart cast it to Custom, which the lazy
        // delegated property does not allow. A Custom source keeps its file so that profile is
        // updated. Every other case passes a null file.
        val source = profileSource

        (when (source) {
            is ProfileSource.Custom -> viewModel.saveProfile(
                this,
                ProfileSource.Custom(source.file, form.toProfile())
            )
            else -> viewModel.saveProfile(this, ProfileSource.Custom(null, form.toProfile()))
        }).invokeOnCompletion {
            // The completion callback may not run on the main thread, so the toast is posted to
            // the UI thread.
            runOnUiThread {
                Toast.makeText(this, R.string.importProfiles_saved, Toast.LENGTH_SHORT).show()
            }
        }

        // The result is set as soon as the save is started, without waiting for it to finish, and
        // the activity stays open.
        setResult(RESULT_OK)
    }

    companion object {
        private const val EXTRA_PROFILE_SOURCE = "ImportProfileActivity.EXTRA_PROFILE_SOURCE"

        /**
         * Adds no extra, so profileSource stays null and saving creates a new custom profile.
         */
        fun createIntent(context: Context): Intent =
            Intent(context, ImportProfileActivity::class.java)

        fun createIntentWithProfile(context: Context, profileSource: ProfileSource): Intent =
            Intent(context, ImportProfileActivity::class.java)
                .putExtra(EXTRA_PROFILE_SOURCE, profileSource)
    }
}
