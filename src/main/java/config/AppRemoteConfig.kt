/*
 * Exposes typed, read-on-demand values from Firebase Remote Config under a fixed set of keys,
 * along with a fallback map that covers all eleven keys. Each accessor calls
 * FirebaseRemoteConfig.getInstance() when it is read and caches nothing, so results follow
 * whatever values the shared instance holds at that moment. Enum settings are stored as constant
 * names and parsed back with EnumParser, while the renderer setting is matched against two literal
 * strings.
 */
package config

import app.util.EnumParser
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer.Renderer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import fr.weldavo.elverix.core.collection.MapBuilder
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.settings.ProviderType

object AppRemoteConfig {

    const val KEY_AD_SIMULATION_ENABLED   = "ad_simulation_enabled"
    const val KEY_API_URL                 = "default_api_url"
    const val KEY_CHANGELOG_URL           = "changelog_url"
    const val KEY_DEFAULT_ITINERARY_MODE  = "default_itinerary_mode"
    const val KEY_DEFAULT_MAP_TYPE        = "default_map_type"
    const val KEY_DEFAULT_PROVIDER_TYPE   = "default_provider_type"
    const val KEY_DELTA_TICKS_THRESHOLD   = "delta_ticks_threshold_perc"
    const val KEY_GOOGLE_MAPS_RENDERER    = "googlemaps_renderer"
    const val KEY_ISSUE_TRACKER_URL       = "issue_tracker_url"
    const val KEY_ELVERIX_SITE_URL        = "elverix_site_url"
    const val KEY_SUPPORT_EMAIL           = "support_email"

    /**
     * A fresh MapBuilder is built on every read. Each key constant appears once, and enum defaults
     * are put in by name so the string-based getters can parse them. The map type goes in as an
     * Int, which defaultMapType reads back through getLong.
     */
    val defaults: MapBuilder<String, Any> get() {
        return MapBuilder<String, Any>()
            .add(KEY_AD_SIMULATION_ENABLED, true)
            .add(KEY_API_URL, "https://api.app-site.example/v1/")
            .add(KEY_DEFAULT_ITINERARY_MODE, ItineraryMode.LINEAR.name)
            .add(KEY_DEFAULT_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL)
            .add(KEY_DEFAULT_PROVIDER_TYPE, ProviderType.LOCATION_MANAGER.name)
            .add(KEY_ISSUE_TRACKER_URL, "https://tracker.example/developer/app/issues")
            .add(KEY_ELVERIX_SITE_URL, "https://app-site.example")
            .add(KEY_CHANGELOG_URL, "file:///android_asset/changelog.html")
            .add(KEY_DELTA_TICKS_THRESHOLD, 0.01)
            .add(KEY_SUPPORT_EMAIL, "contact@app-site.example")
            .add(KEY_GOOGLE_MAPS_RENDERER, "LATEST")
    }

    fun isAdSimulationEnabled(): Boolean
        = FirebaseRemoteConfig.getInstance().getBoolean(KEY_AD_SIMULATION_ENABLED)

    val apiUrl: String
        get() = FirebaseRemoteConfig.getInstance().getString(KEY_API_URL)

    /**
     * The stored string must be an ItineraryMode constant name, matching ItineraryMode.LINEAR.name
     * in defaults, and LINEAR is also handed to EnumParser as the fallback.
     */
    val defaultItineraryMode: ItineraryMode
        get() = EnumParser.parse(
            ItineraryMode::class.java,
            FirebaseRemoteConfig.getInstance().getString(KEY_DEFAULT_ITINERARY_MODE),
            ItineraryMode.LINEAR
        )

    /**
     * Remote Config hands numbers back as Long, so toInt narrows the value to the Int form used by
     * GoogleMap map-type constants such as MAP_TYPE_NORMAL.
     */
    val defaultMapType: Int
        get() = FirebaseRemoteConfig.getInstance().getLong(KEY_DEFAULT_MAP_TYPE).toInt()

    val defaultProviderType: ProviderType
        get() = EnumParser.parse(
            ProviderType::class.java,
            FirebaseRemoteConfig.getInstance().getString(KEY_DEFAULT_PROVIDER_TYPE),
            ProviderType.LOCATION_MANAGER
        )

    val issueTrackerUrl: String
        get() = FirebaseRemoteConfig.getInstance().getString(KEY_ISSUE_TRACKER_URL)

    val elverixSiteUrl: String
        get() = FirebaseRemoteConfig.getInstance().getString(KEY_ELVERIX_SITE_URL)

    val changelogUrl: String
        get() = FirebaseRemoteConfig.getInstance().getString(KEY_CHANGELOG_URL)

    val deltaTicksThresholdPerc: Double
        get() = FirebaseRemoteConfig.getInstance().getDouble(KEY_DELTA_TICKS_THRESHOLD)

    val supportEmail: String
            get() = FirebaseRemoteConfig.getInstance().getString(KEY_SUPPORT_EMAIL)

    /**
     * Matching is exact and case-sensitive against the two names used in defaults, and any other
     * stored value yields null.
     */
    fun getGoogleMapsRenderer(): Renderer?
        = when(FirebaseRemoteConfig.getInstance().getString(KEY_GOOGLE_MAPS_RENDERER)) {
            "LATEST"    -> Renderer.LATEST
            "LEGACY"    -> Renderer.LEGACY
            else        -> null
        }
}
