/*
 * Drives the import of a simulation from a file URI. It loads the built-in and custom profiles and
 * merges them into allProfiles, detects which profile fits the file, lets the user select, edit,
 * duplicate, rename and delete custom profiles, and runs the import. prepareImporter must run
 * before autodetectProfile or importSimulation, because both use the lateinit importer. Most work
 * runs on Dispatchers.Default and reports back by posting to LiveData. Each operation that changes
 * custom profiles reloads them from ProfileStore, so allProfiles is rebuilt.
 */
package fr.weldavo.elverix.ui.imports

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.importer.ProfileImporter
import app.logging.Logger
import com.google.firebase.perf.FirebasePerformance
import streams.UriStreamOpener
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.converter.importer.ProfileSource
import fr.weldavo.elverix.domain.converter.importer.ProfileStore
import fr.weldavo.elverix.domain.converter.importer.profile.Profile
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import state.ImportState

class ImportViewModel(private val simulationRepository: SimulationRepository) : ViewModel() {
    private val builtInProfiles = MutableLiveData<List<ProfileSource>>()
    private val customProfiles = MutableLiveData<List<ProfileSource>>()
    private var autodetected = false
    /**
     * Replaced as a whole by selectProfileSource; a null selection gives a blank EditableProfile.
     */
    var formState = EditableProfile()
        private set

    /**
     * Reset to false on every selection; the UI raises it through setModified once the user edits
     * the form.
     */
    val modified = MutableLiveData(false)
    val selectionEvents = MutableLiveData<ImportState>()
    val importResults = MutableLiveData<ImportState>()
    /**
     * autodetectProfile reads the current value of this list, so detection only proceeds once it
     * has been computed from the two sources.
     */
    val allProfiles = MediatorLiveData<List<ProfileSource>>()

    private lateinit var importer: ProfileImporter;

    init {
        // allProfiles always holds the built-in profiles followed by the custom ones
        allProfiles.addSource(builtInProfiles) { b -> allProfiles.value = (b + (customProfiles.value ?: emptyList<ProfileSource>())) }
        // Example: built-in [A, B] arrives while custom is still null, giving [A, B]; then custom
        // [C] arrives, giving [A, B, C].
        allProfiles.addSource(customProfiles) { c -> allProfiles.value = ((builtInProfiles.value ?: emptyList<ProfileSource>()) + c) }
    }

    fun exportSimulation(simulation: Simulation) = simulationRepository.saveSimulation(simulation)

    fun selectProfileSource(profileSource: ProfileSource?) {
        Logger.trace("Selecting profile source $profileSource")
        formState = when (profileSource) {
            is ProfileSource.BuiltIn -> profileSource.profile.toEditableProfile()
            is ProfileSource.Custom -> profileSource.profile.toEditableProfile()
            null -> EditableProfile()
        }
        // postValue is used because this is also called from the detection coroutine on a
        // background thread.
        selectionEvents.postValue(ImportState.Success(profileSource))
        modified.postValue(false)
    }

    fun setAutodetected(autodetected: Boolean) {
        this.autodetected = autodetected
    }

    fun setModified(modified: Boolean) {
        this.modified.postValue(modified)
    }

    fun autodetectProfile(context: Context) {
        // Detection runs at most once per successful or failed attempt. Until both the built-in
        // and the custom profiles are in, nothing runs and the flag stays false, so a later call
        // tries again.
        if (!autodetected && builtInProfiles.value != null && customProfiles.value != null) {
            this.allProfiles.value?.let { profiles ->
                viewModelScope.launch(Dispatchers.Default) {
                    try {
                        // The match uses ===, so the detector must return one of the very
                        // instances passed in; if it returns any other object, first throws, and
                        // the catch below posts a Failure.
                        val fileProfile = importer.detectProfile(context, profiles.map { it.profile})
                        if (fileProfile != null) {
                            // The detected profile keeps its source, built-in or custom.
                            selectProfileSource(profiles.first { it.profile === fileProfile })
                        } else {
                            selectProfileSource(null)
                        }

                    } catch (e: Exception) {
                        Logger.error("Autodetecting profile failed", e)
                        selectionEvents.postValue(ImportState.Failure(e))
                    }
                    // Reached after success and after a caught failure, so a failed detection is
                    // not retried.
                    setAutodetected(true)
                }

            }
        }
    }

    fun deleteProfile(context: Context, profileSource: ProfileSource.Custom) {
        Logger.info("Deleting profile $profileSource")
        viewModelScope.launch(Dispatchers.Default) {
            // The file is null for a profile read through loadProfileFromUri; then nothing is
            // deleted but the list is still reloaded.
            profileSource.file?.delete()
            customProfiles.postValue(ProfileStore.loadCustom(context))
        }
    }

    fun duplicateProfile(context: Context, profileSource: ProfileSource) {
        Logger.info("Duplicating profile $profileSource")
        viewModelScope.launch(Dispatchers.Default) {
            ProfileStore.save(context, profileSource.profile.copy(
                name = "${profileSource.profile.name} ${System.currentTimeMillis() / 1000}"
            ))
            customProfiles.postValue(ProfileStore.loadCustom(context))
        }
    }

    fun importSimulation(
        context: Context,
        profile: Profile,
    ) {
        viewModelScope.launch(Dispatchers.Default) {
            // The trace is stopped in finally, so it closes on failure too; the counts are only
            // recorded after a successful load.
            val trace = FirebasePerformance.getInstance().newTrace("import_simulation")
            trace.start()
            trace.putAttribute("profile_name", profile.name)
            trace.putAttribute("file_type", profile.type.extension)

            try {
                val simulation = importer.loadSimulation(context, profile)

                importer.postProcess(simulation)

                importResults.postValue(ImportState.Success(simulation))

                trace.putMetric("parts_count", simulation.parts.size.toLong())
                trace.putMetric("points_count", simulation.allPoints.count().toLong())
            } catch (e: Exception) {
                Logger.fatal("Unable to import simulation with profile ${profile.type.name}:${profile.name}", e)
                importResults.postValue(ImportState.Failure(e))
            } finally {
                trace.stop()
            }
        }
    }

    /**
     * Returns a Deferred whose profile has no file and is not added to any list; read or parse
     * errors surface when the caller awaits it.
     */
    fun loadProfileFromUri(uri: Uri) = viewModelScope.async(Dispatchers.Default) {
        val json = UriStreamOpener.open(uri).use { it.bufferedReader().readText() }
        val profile = ProfileStore.parse(json)
        ProfileSource.Custom(null, profile)
    }

    fun loadProfiles(context: Context) {
        Logger.info("Loading import profiles")
        viewModelScope.launch(Dispatchers.Default) {
            // Built-in profiles are posted first; allProfiles recomputes on each post.
            builtInProfiles.postValue(ProfileStore.loadBuiltIn(context))
            customProfiles.postValue(ProfileStore.loadCustom(context))
        }
    }

    fun prepareImporter(context: Context, uri: Uri, fileName: String?) {
        // A null fileName falls back to the localized untitled string; calling this again replaces
        // the importer.
        importer = ProfileImporter(uri, fileName ?: context.getString(R.string.untitled))
    }

    fun renameProfile(
        context: Context,
        profileSource: ProfileSource.Custom,
        newName: String
    ) {
        Logger.info("Renaming profile $profileSource to $newName")
        viewModelScope.launch(Dispatchers.Default) {
            // The old file is deleted before the renamed copy is saved without a file argument,
            // unlike saveProfile, which passes the existing file.
            profileSource.file?.delete()
            ProfileStore.save(context, profileSource.profile.copy(name = newName))
            customProfiles.postValue(ProfileStore.loadCustom(context))
        }
    }

    fun saveProfile(
        context: Context,
        profileSource: ProfileSource.Custom
    ): Job {
        Logger.info("Saving profile $profileSource")
        // The Job is returned so the caller can wait for the save and the reload to finish.
        return viewModelScope.launch(Dispatchers.Default) {
            ProfileStore.save(context, profileSource.profile, profileSource.file)
            customProfiles.postValue(ProfileStore.loadCustom(context))
        }
    }
}
