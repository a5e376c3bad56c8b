/*
 * Wraps the app's default SharedPreferences: user settings are read under keys resolved from
 * string resources, with resource or remote-config fallbacks, and one-off flags and values are
 * stored under the fixed keys in the companion object. Construction opens the store, pushes twelve
 * settings to the analytics tracker as user properties, and then registers a listener. That
 * listener re-pushes the same twelve on every later change to the store. Getters that turn stored
 * strings into enums or ints hand a default to the parser or catch parse failures, so callers get
 * a value rather than an error for most bad entries.
 */
package app.preferences

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.BoolRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import android.preference.PreferenceManager

import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.settings.ItinerariesOrder
import fr.weldavo.elverix.domain.settings.ProviderType

import app.analytics.AnalyticsTracker
import app.util.EnumParser
import config.AppRemoteConfig

import java.io.File

class Preferences(
    private val context: Context,
    private val trackingManager: AnalyticsTracker
) {
    /**
     * Declared before the init block so it is initialised when init first reads prefs; the store
     * is therefore opened during construction, not deferred until a later call.
     */
    private val preferencesLazy = lazy { createPreferences(context) }

    // SharedPreferences only keeps weak references to its listeners, so hold this one here
    private val preferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key -> onPreferenceChanged(this, sharedPreferences, key) }

    /**
     * Runs after the fields above by declaration order, so the listener exists before it is
     * registered; syncing first means the tracker holds current values before any change event
     * arrives.
     */
    init {
        syncTrackingSettings()
        prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    /**
     * Property names are the same resource-resolved keys the settings are stored under, and values
     * come from the public getters, so they are already parsed and defaulted: a stored locations
     * delay of 5 is reported as 500.
     */
    private fun syncTrackingSettings() {
        trackingManager.setUserPropertyInt(resolveKey(R.string.prefs_general_locationsDelay_key), getLocationsDelay())
        trackingManager.setUserPropertyInt(resolveKey(R.string.prefs_general_mapType_key), getMapType())
        trackingManager.setUserPropertyBoolean(resolveKey(R.string.prefs_general_headActionsEnabled_key), isHeadActionsEnabled())

        trackingManager.setUserPropertyBoolean(resolveKey(R.string.prefs_simulations_showThumbnails_key), isShowThumbnails())
        trackingManager.setUserPropertyString(resolveKey(R.string.prefs_simulations_order_key), getItinerariesOrder().name)

        trackingManager.setUserPropertyBoolean(resolveKey(R.string.prefs_simulation_vibrateOnMarkerUpdate_key), isVibrateOnMarkerUpdate())
        trackingManager.setUserPropertyString(resolveKey(R.string.prefs_simulation_defaultItineraryMode_key), getDefaultItineraryMode().name)
        trackingManager.setUserPropertyBoolean(resolveKey(R.string.prefs_simulation_stopWhenFinish_key), isStopWhenFinish())

        trackingManager.setUserPropertyBoolean(resolveKey(R.string.prefs_advanced_forceSimulationRunning_key), isForceSimulationRunning())
        trackingManager.setUserPropertyBoolean(resolveKey(R.string.prefs_advanced_forceMockSettings_key), isForceMockSettings())
        trackingManager.setUserPropertyString(resolveKey(R.string.prefs_advanced_providerType_key), getProviderType().name)
        trackingManager.setUserPropertyString(resolveKey(R.string.prefs_advanced_customItineraryResolverEnabled_key), getItineraryResolverUrl())
    }

    /**
     * Every resource-keyed read and write goes through context.getString, so a key's text is
     * defined only in resources.
     */
    private fun resolveKey(@StringRes resId: Int): String {
        return context.getString(resId)
    }

    private val prefs: SharedPreferences
        get() = preferencesLazy.value

    /**
     * Stored as a string; METRIC is the value handed to EnumParser for the case it cannot match.
     */
    fun getUnitSystem(): UnitSystem =
        EnumParser.parse(
            UnitSystem::class.java,
            getStringPref(R.string.prefs_general_unitSystem_key, R.string.prefs_general_unitSystem_defaultValue),
            UnitSystem.METRIC
        )

    /**
     * The map type is kept as a string; any exception from toInt, for example on "" or a
     * non-numeric default resource, yields the remote-config default instead, while "2" gives 2.
     */
    fun getMapType(): Int = try {
        getStringPref(R.string.prefs_general_mapType_key, R.string.prefs_general_mapType_defaultValue).toInt()
    } catch (e: Exception) {
        AppRemoteConfig.defaultMapType
    }

    fun isHeadActionsEnabled(): Boolean = getBooleanPref(R.string.prefs_general_headActionsEnabled_key, R.bool.prefs_general_headActionsEnabled_defaultValue)

    fun isShowThumbnails(): Boolean = getBooleanPref(R.string.prefs_simulations_showThumbnails_key, R.bool.prefs_simulations_showThumbnails_defaultValue)

    fun getItinerariesOrder(): ItinerariesOrder = EnumParser.parse(
        ItinerariesOrder::class.java,
        getStringPref(
            R.string.prefs_simulations_order_key,
            R.string.prefs_simulations_order_defaultValue
        ),
        ItinerariesOrder.LAST_CREATED_FIRST
    )

    fun isVibrateOnMarkerUpdate(): Boolean =
        getBooleanPref(R.string.prefs_simulation_vibrateOnMarkerUpdate_key, R.bool.prefs_simulation_vibrateOnMarkerUpdate_defaultValue)

    fun getDefaultItineraryMode(): ItineraryMode = EnumParser.parse(
        ItineraryMode::class.java,
        getStringPref(
            R.string.prefs_simulation_defaultItineraryMode_key,
            R.string.prefs_simulation_defaultItineraryMode_defaultValue
        ),
        AppRemoteConfig.defaultItineraryMode
    )

    /**
     * toIntOrNull turns an unparseable entry such as "abc" into 240 without throwing, even when
     * the default resource itself is not numeric.
     */
    fun getMaxSpeed(): Int = getStringPref(R.string.prefs_simulation_maxSpeed_key, R.string.prefs_simulation_maxSpeed_defaultValue).toIntOrNull() ?: 240

    /**
     * SharedPreferences.getInt throws ClassCastException if the key holds a non-int value, and the
     * stored count is scaled by 100 here, so 5 becomes 500.
     */
    fun getLocationsDelay(): Int = getIntPref(R.string.prefs_general_locationsDelay_key, R.integer.prefs_general_locationsDelay_defaultValue) * 100

    fun isStopWhenFinish(): Boolean = getBooleanPref(R.string.prefs_simulation_stopWhenFinish_key, R.bool.prefs_simulation_stopWhenFinish_defaultValue)

    fun isForceSimulationRunning(): Boolean = getBooleanPref(
        R.string.prefs_advanced_forceSimulationRunning_key,
        R.bool.prefs_advanced_forceSimulationRunning_defaultValue
    )

    fun isForceMockSettings(): Boolean = getBooleanPref(R.string.prefs_advanced_forceMockSettings_key, R.bool.prefs_advanced_forceMockSettings_defaultValue)

    /**
     * Reads the raw string instead of getStringPref, so a missing key falls back to the
     * remote-config provider's name rather than to a resource default.
     */
    fun getProviderType(): ProviderType = EnumParser.parse(
        ProviderType::class.java,
        prefs.getString(resolveKey(R.string.prefs_advanced_providerType_key), null) ?: AppRemoteConfig.defaultProviderType.name,
        AppRemoteConfig.defaultProviderType
    )

    /**
     * Writes the enum name, the form getProviderType parses back; the change also fires the
     * listener and re-syncs tracking.
     */
    fun setProviderType(providerType: ProviderType) {
        prefs.edit().putString(resolveKey(R.string.prefs_advanced_providerType_key), providerType.name).apply()
    }

    /**
     * With the flag on, the stored custom URL is used, or apiUrl if none was saved; with it off,
     * any saved URL is ignored.
     */
    fun getItineraryResolverUrl(): String =
        if (getBooleanPref(R.string.prefs_advanced_customItineraryResolverEnabled_key, R.bool.prefs_advanced_customItineraryResolverEnabled_defaultValue)) {
            prefs.getString(PREFKEY_CUSTOM_ITINERARY_RESOLVER_URL, AppRemoteConfig.apiUrl)!!
        } else {
            AppRemoteConfig.apiUrl
        }

    /**
     * Returns the saved URL whatever the enable flag says, and null if none was ever set.
     */
    fun getCustomItineraryResolverUrl(): String? = prefs.getString(PREFKEY_CUSTOM_ITINERARY_RESOLVER_URL, null)

    /**
     * A missing key reads as false, so onboarding shows until setOnboardingDisplayed stores true.
     */
    fun shouldDisplayOnboarding(): Boolean = !prefs.getBoolean(PREFKEY_ONBOARDING_DISPLAYED, false)

    fun setOnboardingDisplayed() = prefs.edit().putBoolean(PREFKEY_ONBOARDING_DISPLAYED, true).apply()

    fun setLoopItineraryHelpDisplayed() = prefs.edit().putBoolean(PREFKEY_LOOP_ITINERARY_HELP_DISPLAYED, true).apply()

    fun shouldDisplayLoopItineraryHelp(): Boolean = !prefs.getBoolean(PREFKEY_LOOP_ITINERARY_HELP_DISPLAYED, false)

    /**
     * Despite the key's name, a stored true means dismissed; the banner shows while the key is
     * absent or false.
     */
    fun shouldDisplayAddWaypointBanner(): Boolean = !prefs.getBoolean(PREFKEY_SHOULD_DISPLAY_BANNER_ADD_WAYPOINT, false)

    fun setAddWaypointBannerDismissed() = prefs.edit().putBoolean(PREFKEY_SHOULD_DISPLAY_BANNER_ADD_WAYPOINT, true).apply()

    fun setLastImportFolder(lastImportFolder: File) = prefs.edit().putString(PREFKEY_LAST_IMPORT_FOLDER, lastImportFolder.absolutePath).apply()

    /**
     * Rebuilt from the absolute path written by setLastImportFolder; null when nothing was saved.
     */
    fun getLastImportFolder(): File? = prefs.getString(PREFKEY_LAST_IMPORT_FOLDER, null)?.let(::File)

    fun setLastSimulationIdWithFixedSort(simulationId: Long) {
        prefs.edit().putLong(PREFKEY_LAST_SIMULATION_ID_WITH_FIXED_SORT, simulationId).apply()
    }

    /**
     * 0 when no id has been saved.
     */
    fun getLastSimulationIdWithFixedSort(): Long = prefs.getLong(PREFKEY_LAST_SIMULATION_ID_WITH_FIXED_SORT, 0)

    /**
     * Passing null to putString removes that key, so the matching getter then returns null.
     */
    fun setFeedback(email: String?, content: String?) {
        prefs.edit()
            .putString(PREFKEY_FEEDBACK_EMAIL, email)
            .putString(PREFKEY_FEEDBACK_CONTENT, content)
            .apply()
    }

    fun setCustomItineraryResolverUrl(url: String) {
        prefs.edit().putString(PREFKEY_CUSTOM_ITINERARY_RESOLVER_URL, url).apply()
    }

    fun getFeedbackEmail(): String? = prefs.getString(PREFKEY_FEEDBACK_EMAIL, null)

    fun getFeedbackContent(): String? = prefs.getString(PREFKEY_FEEDBACK_CONTENT, null)

    /**
     * True while the stored value is below the constant, which includes a fresh install reading 0;
     * setChangelogVersionShown writes the same constant, so the two must change together.
     */
    fun shouldDisplayChangelog(): Boolean = prefs.getInt(PREFKEY_CHANGELOG_LAST_DISPLAY_FOR_VERSION, 0) < 3000037

    fun setChangelogVersionShown() = prefs.edit().putInt(PREFKEY_CHANGELOG_LAST_DISPLAY_FOR_VERSION, 3000037).apply()

    fun setPreviousAppVersion() = prefs.edit().putInt(PREFKEY_PREVIOUS_APP_VERSION, 3000037).apply()

    fun getActionHeadX(): Int = prefs.getInt(PREFKEY_ACTION_HEAD_X, 0)

    /**
     * Defaults of 0 and 100 apply until setActionHeadPosition has saved a position.
     */
    fun getActionHeadY(): Int = prefs.getInt(PREFKEY_ACTION_HEAD_Y, 100)

    /**
     * Both coordinates go in one editor, so a single apply saves them together.
     */
    fun setActionHeadPosition(x: Int, y: Int) = prefs.edit().putInt(PREFKEY_ACTION_HEAD_X, x).putInt(PREFKEY_ACTION_HEAD_Y, y).apply()

    /**
     * A null default lets a missing key fall back to the resource string; a stored empty string is
     * returned unchanged.
     */
    private fun getStringPref(@StringRes keyResId: Int, @StringRes defaultResId: Int): String =
        prefs.getString(context.getString(keyResId), null) ?: context.getString(defaultResId)

    private fun getBooleanPref(@StringRes keyResId: Int, @BoolRes defaultResId: Int): Boolean =
        prefs.getBoolean(context.getString(keyResId), context.resources.getBoolean(defaultResId))

    /**
     * Like SharedPreferences.getInt itself, throws ClassCastException when the key holds a non-int
     * value.
     */
    private fun getIntPref(@StringRes keyResId: Int, @IntegerRes defaultResId: Int): Int {
        val key = context.getString(keyResId)
        val defaultValue = context.resources.getInteger(defaultResId)

        return prefs.getInt(key, defaultValue)
    }

    companion object {
        private val PREFKEY_LAST_IMPORT_FOLDER = "PREFKEY_LAST_IMPORT_FOLDER"

        private val PREFKEY_SHOULD_DISPLAY_BANNER_ADD_WAYPOINT = "PREFKEY_SHOULD_DISPLAY_BANNER_ADD_WAYPOINT"

        private val PREFKEY_ONBOARDING_DISPLAYED = "PREFKEY_ONBOARDING_DISPLAYED"
        private val PREFKEY_LOOP_ITINERARY_HELP_DISPLAYED = "PREFKEY_LOOP_ITINERARY_HELP_DISPLAYED"
        private val PREFKEY_LAST_SIMULATION_ID_WITH_FIXED_SORT = "PREFKEY_LAST_SIMULATION_ID_WITH_FIXED_SORT"

        private val PREFKEY_FEEDBACK_EMAIL = "PREFKEY_FEEDBACK_EMAIL"
        private val PREFKEY_FEEDBACK_CONTENT = "PREFKEY_FEEDBACK_CONTENT"
        private val PREFKEY_CHANGELOG_LAST_DISPLAY_FOR_VERSION = "PREFKEY_CHANGELOG_LAST_DISPLAY_FOR_VERSION"

        private val PREFKEY_ACTION_HEAD_X = "PREFKEY_ACTION_HEAD_X"
        private val PREFKEY_ACTION_HEAD_Y = "PREFKEY_ACTION_HEAD_Y"

        private val PREFKEY_CUSTOM_ITINERARY_RESOLVER_URL = "PREFKEY_CUSTOM_ITINERARY_RESOLVER_URL"

        private val PREFKEY_PREVIOUS_APP_VERSION = "PREFKEY_PREVIOUS_APP_VERSION"

        /**
         * Uses the default file that preference screens write to, so values edited there are what
         * these getters read.
         */
        private fun createPreferences(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

        /**
         * Ignores the key: every change, including onboarding or feedback writes, re-sends all
         * twelve tracked properties.
         */
        private fun onPreferenceChanged(
            preferences: Preferences,
            sharedPreferences: SharedPreferences,
            key: String?
        ) {
            preferences.syncTrackingSettings()
        }
    }
}
