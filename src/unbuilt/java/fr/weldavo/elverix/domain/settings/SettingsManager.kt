/*
 * Wraps the app's default SharedPreferences behind typed getters and setters, and mirrors a fixed
 * set of them into a TrackingManager. User-facing settings are stored under keys read from string
 * resources, with defaults taken from bool, integer or string resources. Internal flags use the
 * literal keys of the companion object. Construction pushes every tracked value once and then
 * registers a listener, so any later change to the store triggers a full resync. Getters read the
 * store on each access, so they reflect the latest apply().
 */
package fr.weldavo.elverix.domain.settings

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import defaults.PreferenceDefaults
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.utils.EnumPreferenceParser
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.UnitSystem
import tracking.TrackingManager

import java.io.File

class SettingsManager(
    context: Context,
    private val trackingManager: TrackingManager
) {

    /**
     * Kept for resource lookups and exposed through context; it is the same Context the caller
     * passed in.
     */
    private val appContext: Context = context

    /**
     * Lazy, so the preferences file opens on first use; syncTrackingSettings in init is that first
     * use, so in practice it loads during construction.
     */
    private val sharedPreferencesLazy: Lazy<SharedPreferences> = lazy { PreferenceManager.getDefaultSharedPreferences(context) }

    // SharedPreferences only keeps weak references to its listeners, so hold this one here
    private val preferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> syncTrackingSettings() }

    /**
     * This block must stay below sharedPreferencesLazy and preferenceChangeListener: Kotlin runs
     * initializers in declaration order, and both are read here, so moving the block above them
     * would see null.
     */
    init {
        syncTrackingSettings()

        // Push the settings to the tracking manager again whenever a preference changes
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    /**
     * Sends twelve settings, each under its resource key string, by calling the getters below, so
     * every value pushed already has its default or fallback applied; enums go as their name, and
     * the resolver entry carries the effective URL from customItineraryResolverOrDefault rather
     * than the on/off switch.
     */
    private fun syncTrackingSettings() = with(trackingManager) {
        setIntProperty(getResourceString(R.string.prefs_general_locationsDelay_key), locationsDelay)
        setIntProperty(getResourceString(R.string.prefs_general_mapType_key), mapType)
        setBooleanProperty(getResourceString(R.string.prefs_general_headActionsEnabled_key), isHeadActionsEnabled)
        setBooleanProperty(getResourceString(R.string.prefs_simulations_showThumbnails_key), showThumbnails())
        setStringProperty(getResourceString(R.string.prefs_simulations_order_key), itinerariesOrder.name)
        setBooleanProperty(getResourceString(R.string.prefs_simulation_vibrateOnMarkerUpdate_key), isVibrateOnMarkerUpdate)
        setStringProperty(getResourceString(R.string.prefs_simulation_defaultItineraryMode_key), defaultItineraryMode.name)
        setBooleanProperty(getResourceString(R.string.prefs_simulation_stopWhenFinish_key), stopWhenFinish())
        setBooleanProperty(getResourceString(R.string.prefs_advanced_forceSimulationRunning_key), isForceSimulationRunning)
        setBooleanProperty(getResourceString(R.string.prefs_advanced_forceMockSettings_key), isForceMockSettings)
        setStringProperty(getResourceString(R.string.prefs_advanced_providerType_key), providerType.name)
        setStringProperty(
            getResourceString(R.string.prefs_advanced_customItineraryResolverEnabled_key),
            customItineraryResolverOrDefault
        )
    }

    /**
     * Writes the same constant that shouldDisplayChangelog compares against, so after this call
     * that check returns false.
     */
    fun setChangelogDisplayedVersion() {
        preferences.edit().putInt(PREFKEY_CHANGELOG_LAST_DISPLAY_FOR_VERSION, 3000036).apply()
    }

    fun setPreviousAppVersion() {
        preferences.edit().putInt(PREFKEY_PREVIOUS_APP_VERSION, 3000036).apply()
    }

    /**
     * Stores the URL even when the resolver switch is off; customItineraryResolverOrDefault only
     * returns it while that switch is on.
     */
    fun setCustomItineraryResolverUrl(url: String) {
        preferences.edit().putString(PREFKEY_CUSTOM_ITINERARY_RESOLVER_URL, url).apply()
    }

    /**
     * Writes under the same resource key that providerType reads; as with every setter here,
     * apply() updates memory at once and fires the change listener, which resyncs the tracking
     * manager.
     */
    fun setProviderType(providerType: ProviderType) {
        preferences.edit().putString(getResourceString(R.string.prefs_advanced_providerType_key), providerType.name)
            .apply()
    }

    /**
     * Passing null for either argument removes that key, so the matching getter returns null
     * again.
     */
    fun setFeedback(email: String?, content: String?) {
        preferences.edit().putString(PREFKEY_FEEDBACK_EMAIL, email)
            .putString(PREFKEY_FEEDBACK_CONTENT, content).apply()
    }

    /**
     * Only the absolute path string is stored; lastImportFolder rebuilds a File from it without
     * checking that the folder still exists.
     */
    fun setLastImportFolder(file: File) {
        preferences.edit().putString(PREFKEY_LAST_IMPORT_FOLDER, file.absolutePath).apply()
    }

    fun setLastSimulationIdWithFixedSort(simulationId: Long) {
        preferences.edit().putLong(PREFKEY_LAST_SIMULATION_ID_WITH_FIXED_SORT, simulationId).apply()
    }

    fun setLoopItineraryHelpDisplayed() {
        preferences.edit().putBoolean(PREFKEY_LOOP_ITINERARY_HELP_DISPLAYED, true).apply()
    }

    fun setOnboardingDisplayed() {
        preferences.edit().putBoolean(PREFKEY_ONBOARDING_DISPLAYED, true).apply()
    }

    /**
     * The stored flag means "banner hidden": it defaults to false, so the banner shows until
     * hideAddWaypointBanner writes true.
     */
    fun shouldDisplayAddWaypointBanner(): Boolean {
        return !preferences.getBoolean(PREFKEY_SHOULD_DISPLAY_BANNER_ADD_WAYPOINT, false)
    }

    /**
     * A missing value reads as 0, which is below the constant, so a fresh install shows the
     * changelog.
     */
    fun shouldDisplayChangelog(): Boolean {
        return preferences.getInt(PREFKEY_CHANGELOG_LAST_DISPLAY_FOR_VERSION, 0) < 3000036
    }

    /**
     * This flag and the onboarding one default to false, so the help and the onboarding show until
     * their setters store true.
     */
    fun shouldDisplayLoopItineraryHelp(): Boolean {
        return !preferences.getBoolean(PREFKEY_LOOP_ITINERARY_HELP_DISPLAYED, false)
    }

    fun shouldDisplayOnboarding(): Boolean {
        return !preferences.getBoolean(PREFKEY_ONBOARDING_DISPLAYED, false)
    }

    val isForceMockSettings: Boolean get() = getBooleanPref(
        R.string.prefs_advanced_forceMockSettings_key,
        R.bool.prefs_advanced_forceMockSettings_defaultValue
    )

    fun showThumbnails(): Boolean {
        return getBooleanPref(
            R.string.prefs_simulations_showThumbnails_key,
            R.bool.prefs_simulations_showThumbnails_defaultValue
        )
    }

    fun stopWhenFinish(): Boolean {
        return getBooleanPref(
            R.string.prefs_simulation_stopWhenFinish_key,
            R.bool.prefs_simulation_stopWhenFinish_defaultValue
        )
    }

    /**
     * Defaults are 0 for X and 100 for Y when setActionHeadPosition has never been called.
     */
    val actionHeadX: Int get() = preferences.getInt(PREFKEY_ACTION_HEAD_X, 0)

    val actionHeadY: Int get() = preferences.getInt(PREFKEY_ACTION_HEAD_Y, 100)

    val context: Context get() = appContext

    fun getCustomItineraryResolverUrl(): String? {
        return preferences.getString(PREFKEY_CUSTOM_ITINERARY_RESOLVER_URL, null)
    }

    /**
     * The stored string, or the resource default when it is absent, is handed to
     * EnumPreferenceParser with PreferenceDefaults.itineraryMode() as the last argument;
     * itinerariesOrder and unitSystem follow the same pattern with their own constants.
     */
    val defaultItineraryMode: ItineraryMode
        get() = EnumPreferenceParser.parse(
            ItineraryMode::class.java,
            getStringPref(
                R.string.prefs_simulation_defaultItineraryMode_key,
                R.string.prefs_simulation_defaultItineraryMode_defaultValue
            ),
            PreferenceDefaults.itineraryMode()
        )

    val feedbackContent: String? get() = preferences.getString(PREFKEY_FEEDBACK_CONTENT, null)

    val feedbackEmail: String? get() = preferences.getString(PREFKEY_FEEDBACK_EMAIL, null)

    val itinerariesOrder: ItinerariesOrder
        get() = EnumPreferenceParser.parse(
            ItinerariesOrder::class.java,
            getStringPref(
                R.string.prefs_simulations_order_key,
                R.string.prefs_simulations_order_defaultValue
            ),
            ItinerariesOrder.LAST_CREATED_FIRST
        )

    /**
     * With the switch on, the stored URL is returned, or the default URL if none was saved; with
     * the switch off, the stored URL is ignored. Example: switch on and nothing stored yields
     * PreferenceDefaults.customItineraryResolverUrl().
     */
    val customItineraryResolverOrDefault: String get() = if (getBooleanPref(
            R.string.prefs_advanced_customItineraryResolverEnabled_key,
            R.bool.prefs_advanced_customItineraryResolverEnabled_defaultValue
        )
    ) {
        preferences.getString(
            PREFKEY_CUSTOM_ITINERARY_RESOLVER_URL,
            PreferenceDefaults.customItineraryResolverUrl()
        )!!
    } else {
        PreferenceDefaults.customItineraryResolverUrl()
    }

    val lastImportFolder: File? get() {
            val path: String? = preferences.getString(PREFKEY_LAST_IMPORT_FOLDER, null)
            return if (path == null) null else File(path)
        }

    val lastSimulationIdWithFixedSort: Long get() = preferences.getLong(PREFKEY_LAST_SIMULATION_ID_WITH_FIXED_SORT, 0)

    /**
     * The value is kept as a string and parsed here: "2" gives 2, while a non-numeric string
     * throws and falls back to PreferenceDefaults.mapType().
     */
    val mapType: Int get() {
            return try {
                getStringPref(
                    R.string.prefs_general_mapType_key,
                    R.string.prefs_general_mapType_defaultValue
                ).toInt()
            } catch (e: Exception) {
                PreferenceDefaults.mapType()
            }
        }

    /**
     * Same idea without an exception: "abc" parses to null and gives 240.
     */
    val maxSpeed: Int get() = getStringPref(
            R.string.prefs_simulation_maxSpeed_key,
            R.string.prefs_simulation_maxSpeed_defaultValue
        ).toIntOrNull() ?: 240

    /**
     * The stored integer is scaled by 100, so a stored 5, or a resource default of 5, yields 500.
     */
    val locationsDelay: Int get() = getIntPref(
            R.string.prefs_general_locationsDelay_key,
            R.integer.prefs_general_locationsDelay_defaultValue
        ) * 100

    val unitSystem: UnitSystem
        get() = EnumPreferenceParser.parse(
            UnitSystem::class.java,
            getStringPref(R.string.prefs_general_unitSystem_key, R.string.prefs_general_unitSystem_defaultValue),
            UnitSystem.METRIC
        )

    /**
     * Unlike getStringPref, the fallback for a missing key is the default enum's own name rather
     * than a resource string, and the default is also passed to the parser.
     */
    val providerType: ProviderType
        get() {
            val valueStr: String = preferences.getString(
                getResourceString(R.string.prefs_advanced_providerType_key),
                null
            ) ?: PreferenceDefaults.providerType().name

            return EnumPreferenceParser.parse(
                ProviderType::class.java,
                valueStr,
                PreferenceDefaults.providerType()
            )
        }

    /**
     * Both coordinates go in one edit, so they are applied together.
     */
    fun setActionHeadPosition(x: Int, y: Int) {
        preferences.edit().putInt(PREFKEY_ACTION_HEAD_X, x).putInt(PREFKEY_ACTION_HEAD_Y, y).apply()
    }

    val isForceSimulationRunning: Boolean
        get() = getBooleanPref(
            R.string.prefs_advanced_forceSimulationRunning_key,
            R.bool.prefs_advanced_forceSimulationRunning_defaultValue
        )

    /**
     * Writes true to the flag that shouldDisplayAddWaypointBanner negates, which hides the banner
     * from then on.
     */
    fun hideAddWaypointBanner() {
        preferences.edit().putBoolean(PREFKEY_SHOULD_DISPLAY_BANNER_ADD_WAYPOINT, true).apply()
    }

    val isHeadActionsEnabled: Boolean
        get() = getBooleanPref(
            R.string.prefs_general_headActionsEnabled_key,
            R.bool.prefs_general_headActionsEnabled_defaultValue
        )

    val isVibrateOnMarkerUpdate: Boolean
        get() = getBooleanPref(
            R.string.prefs_simulation_vibrateOnMarkerUpdate_key,
            R.bool.prefs_simulation_vibrateOnMarkerUpdate_defaultValue
        )

    /**
     * The default comes from a bool resource, so each caller must pair a key id with its matching
     * default id; getIntPref does the same with an integer resource.
     */
    private fun getBooleanPref(keyId: Int, keyValueId: Int): Boolean {
        return preferences.getBoolean(getResourceString(keyId), appContext.resources.getBoolean(keyValueId))
    }

    private fun getIntPref(keyId: Int, keyValueId: Int): Int {
        return preferences.getInt(getResourceString(keyId), appContext.resources.getInteger(keyValueId))
    }

    /**
     * Resolves a resource id to the actual preference key text; every resource-keyed read and
     * write goes through this method.
     */
    private fun getResourceString(stringId: Int): String {
        return appContext.getString(stringId)
    }

    /**
     * The getter forces the lazy on each access and returns the same instance after the first.
     */
    private val preferences: SharedPreferences get() = sharedPreferencesLazy.value

    /**
     * A null from the store means the key is absent, and it is replaced by the resource default
     * string.
     */
    private fun getStringPref(keyId: Int, keyValueId: Int): String {
        return preferences.getString(getResourceString(keyId), null) ?: appContext.getString(keyValueId)
    }

    companion object {

        /**
         * Stored data is found under these literal strings, so renaming a value orphans what users
         * have already saved.
         */
        private const val PREFKEY_FEEDBACK_CONTENT = "PREFKEY_FEEDBACK_CONTENT"
        private const val PREFKEY_FEEDBACK_EMAIL = "PREFKEY_FEEDBACK_EMAIL"
        private const val PREFKEY_LOOP_ITINERARY_HELP_DISPLAYED = "PREFKEY_LOOP_ITINERARY_HELP_DISPLAYED"
        private const val PREFKEY_SHOULD_DISPLAY_BANNER_ADD_WAYPOINT = "PREFKEY_SHOULD_DISPLAY_BANNER_ADD_WAYPOINT"
        private const val PREFKEY_ACTION_HEAD_X = "PREFKEY_ACTION_HEAD_X"
        private const val PREFKEY_ACTION_HEAD_Y = "PREFKEY_ACTION_HEAD_Y"
        private const val PREFKEY_LAST_IMPORT_FOLDER = "PREFKEY_LAST_IMPORT_FOLDER"
        private const val PREFKEY_CUSTOM_ITINERARY_RESOLVER_URL = "PREFKEY_CUSTOM_ITINERARY_RESOLVER_URL"
        private const val PREFKEY_PREVIOUS_APP_VERSION = "PREFKEY_PREVIOUS_APP_VERSION"
        private const val PREFKEY_CHANGELOG_LAST_DISPLAY_FOR_VERSION = "PREFKEY_CHANGELOG_LAST_DISPLAY_FOR_VERSION"
        private const val PREFKEY_LAST_SIMULATION_ID_WITH_FIXED_SORT = "PREFKEY_LAST_SIMULATION_ID_WITH_FIXED_SORT"
        private const val PREFKEY_ONBOARDING_DISPLAYED = "PREFKEY_ONBOARDING_DISPLAYED"
    }
}
