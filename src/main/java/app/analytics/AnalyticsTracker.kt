/*
 * Turns app activity (simulation control, waypoint edits, imports, searches, itineraries and
 * settings) into Firebase Analytics events. Each event's parameters are built by chaining Bundle
 * helpers that write a value and hand back the same bundle. The string helper shortens keys and
 * values; the numeric and boolean helpers pass keys through unchanged. Simulation control events
 * all use one event name and carry an "action" parameter. The user-property setters write to
 * Analytics and, when Flags.crashReporting is on, also to Crashlytics custom keys; the only state
 * kept is the Context.
 */
package app.analytics

import android.content.Context
import android.os.Bundle

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.converter.ConverterFormat
import fr.weldavo.elverix.domain.converter.importer.profile.ContentLocator
import fr.weldavo.elverix.domain.converter.importer.profile.Extractor
import fr.weldavo.elverix.domain.converter.importer.profile.ItemsLocator
import fr.weldavo.elverix.domain.converter.importer.profile.Profile
import fr.weldavo.elverix.domain.converter.importer.profile.Transform
import fr.weldavo.elverix.domain.converter.importer.profile.ValueLookup
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Simulation

import text.formatDecimal

import java.util.Locale

import app.util.Distances

import config.Flags

class AnalyticsTracker(private val context: Context) {

	/**
	 * Chainable put helpers: each writes into the receiver and returns it, so calls like
	 * Bundle().withLong(...).withFloat(...) fill one bundle without temporaries.
	 */
	private fun Bundle.withFloat(key: String, value: Float): Bundle {
		putFloat(key, value)
		return this
	}

	private fun Bundle.withInt(key: String, value: Int): Bundle {
		putInt(key, value)
		return this
	}

	private fun Bundle.withLong(key: String, value: Long): Bundle {
		putLong(key, value)
		return this
	}

	/**
	 * Only this helper shortens its input, cutting both key and value. A 130-character search term
	 * is stored as its first 100 characters, and a 45-character key keeps its first 40.
	 */
	private fun Bundle.withString(key: String, value: String): Bundle {
		putString(key.truncateParamName(), value.truncateParamValue())
		return this
	}

	private fun Bundle.withBoolean(key: String, value: Boolean): Bundle {
		putBoolean(key, value)
		return this
	}

	// Maximum lengths for event parameters and user properties
	private fun String.truncateParamName(): String = take(40)
	private fun String.truncateParamValue(): String = take(100)
	/**
	 * User properties get tighter limits than event parameters; take returns shorter strings
	 * unchanged rather than failing.
	 */
	private fun String.truncatePropertyName(): String = take(24)
	private fun String.truncatePropertyValue(): String = take(36)


	/**
	 * Both numbers are formatted with one decimal digit under Locale.ENGLISH, so the decimal mark
	 * follows English conventions and stays apart from the comma that joins latitude and
	 * longitude.
	 */
	private fun formatCoordinate(lat: Double, lng: Double): String {
		val latStr = lat.formatDecimal(1, Locale.ENGLISH)
		val lngStr = lng.formatDecimal(1, Locale.ENGLISH)
		return "$latStr,$lngStr"
	}

	/**
	 * The FirebaseAnalytics instance is fetched from context on every call rather than stored;
	 * every log method below ends up here.
	 */
	private fun logEvent(event: String, parameters: Bundle) {
		FirebaseAnalytics.getInstance(context).logEvent(event, parameters)
	}

	/**
	 * "action" and "from" are written after the caller's entries, so any caller value under those
	 * keys is overwritten. The default empty bundle serves events with no extra data, such as
	 * start.
	 */
	private fun logSimulationAction(action: String, from: String, parameters: Bundle = Bundle()) {
		logEvent("simulation_action", parameters
			.withString("action", action)
			.withString("from", from)
		)
	}

	fun logSpeedRatio(from: String, secondsFromStart: Long, speedRatio: Float) {
		logSimulationAction("speed_ratio", from, Bundle()
			.withLong("secondsFromStart", secondsFromStart)
			.withFloat("speedRatio", speedRatio)
		)
	}

	fun logSimulationStart(from: String) {
		logSimulationAction("start", from)
	}

	fun logSimulationStop(from: String, secondsFromStart: Long, deltaTicks: Long) {
		logSimulationAction("stop", from, Bundle()
			.withLong("secondsFromStart", secondsFromStart)
			.withLong("deltaTicks", deltaTicks)
		)
	}

	/**
	 * A null format is reported as "unknown" instead of being left out.
	 */
	fun logSimulationExport(format: ConverterFormat?) {
		logEvent("simulation_export", Bundle()
			.withString(FirebaseAnalytics.Param.CONTENT_TYPE, format?.extension ?: "unknown")
		)
	}

	fun logSimulationImport(format: ConverterFormat?, simulation: Simulation) {
		logEvent("simulation_import", Bundle()
			.withString(FirebaseAnalytics.Param.CONTENT_TYPE, format?.extension ?: "unknown")
			.withInt("waypoints_count", simulation.waypoints.count())
			.withInt("points_count", simulation.allPoints.count())
		)
	}

	/**
	 * A missing config is handled field by field: loop falls back to false and each behavior key
	 * to "unknown". Distance is the path length over allPoints as computed by Distances.
	 */
	fun logSimulationLoaded(simulation: Simulation) {
		logEvent("simulation_loaded", Bundle()
			.withBoolean("loop", simulation.config?.loop ?: false)
			.withString("speed_behavior", simulation.config?.speedBehavior?.key() ?: "unknown")
			.withString("altitude_behavior", simulation.config?.altitudeBehavior?.key() ?: "unknown")
			.withString("accuracy_behavior", simulation.config?.accuracyBehavior?.key() ?: "unknown")
			.withInt("waypoints_count", simulation.waypoints.count())
			.withInt("points_count", simulation.allPoints.count())
			.withFloat("distance", Distances.sequencePathLength(simulation.allPoints))
		)
	}

	fun logLoopChanged(loop: Boolean) {
		logEvent("simulation_loop_changed", Bundle()
			.withBoolean("status", loop)
		)
	}

	/**
	 * percent is a float division: position 3 with count 12 gives 0.25. With count 0 float
	 * division does not throw; it yields Infinity, or NaN for 0/0.
	 */
	fun logSimulationsItemClick(position: Int, count: Int) {
		logEvent("simulations_item_click", Bundle()
			.withInt("position", position)
			.withInt("count", count)
			.withFloat("percent", position.toFloat() / count)
		)
	}

	fun logSimulationsLoaded(simulations: List<Simulation>) {
		logEvent("simulations_loaded", Bundle()
			.withInt("simulations_count", simulations.size)
		)
	}

	/**
	 * A null simulation is logged with waypoints_count -1, which keeps it apart from an empty
	 * waypoint list (0).
	 */
	fun logWaypointAdded(simulation: Simulation?, lat: Double, lng: Double) {
		logEvent("waypoint_added", Bundle()
			.withString("coordinate", formatCoordinate(lat, lng))
			.withInt("waypoints_count", simulation?.waypoints?.count() ?: -1)
		)
	}

	fun logWaypointDeleted(simulation: Simulation?, lat: Double, lng: Double) {
		logEvent("waypoint_deleted", Bundle()
			.withString("coordinate", formatCoordinate(lat, lng))
			.withInt("waypoints_count", simulation?.waypoints?.count() ?: -1)
		)
	}

	fun logWaypointMoved(simulation: Simulation?, lat: Double, lng: Double) {
		logEvent("waypoint_moved", Bundle()
			.withString("coordinate", formatCoordinate(lat, lng))
			.withInt("waypoints_count", simulation?.waypoints?.count() ?: -1)
		)
	}

	/**
	 * Analytics user properties are strings, so the int is converted and cut to 36 characters
	 * there. Crashlytics receives the raw int under the same shortened key.
	 */
	fun setUserPropertyInt(key: String, value: Int) {
		FirebaseAnalytics.getInstance(context).setUserProperty(key.truncatePropertyName(), value.toString().truncatePropertyValue())
		if (Flags.crashReporting)
			FirebaseCrashlytics.getInstance().setCustomKey(key.truncatePropertyName(), value)
	}

	/**
	 * Unlike the int and boolean variants, the value is shortened to 36 characters for both
	 * Analytics and Crashlytics.
	 */
	fun setUserPropertyString(key: String, value: String) {
		FirebaseAnalytics.getInstance(context).setUserProperty(key.truncatePropertyName(), value.truncatePropertyValue())
		if (Flags.crashReporting)
			FirebaseCrashlytics.getInstance().setCustomKey(key.truncatePropertyName(), value.truncatePropertyValue())
	}

	fun setUserPropertyBoolean(key: String, value: Boolean) {
		FirebaseAnalytics.getInstance(context).setUserProperty(key.truncatePropertyName(), value.toString().truncatePropertyValue())
		if (Flags.crashReporting)
			FirebaseCrashlytics.getInstance().setCustomKey(key.truncatePropertyName(), value)
	}

	fun logActionHeadMoved(x: Int, y: Int) {
		logEvent("action_head_moved", Bundle()
			.withInt("x", x)
			.withInt("y", y)
		)
	}

	/**
	 * Coordinate and text searches share the standard SEARCH event and search-term parameter, so
	 * only the term's shape tells them apart.
	 */
	fun logSearchCoordinate(lat: Double, lng: Double) {
		logEvent(FirebaseAnalytics.Event.SEARCH, Bundle()
			.withString(FirebaseAnalytics.Param.SEARCH_TERM, formatCoordinate(lat, lng))
		)
	}

	fun logSearch(search: String) {
		logEvent(FirebaseAnalytics.Event.SEARCH, Bundle()
			.withString(FirebaseAnalytics.Param.SEARCH_TERM, search)
		)
	}

	fun logConsentFormFailed() {
		logEvent("consent_form_failed", Bundle()
		)
	}

	/**
	 * "type" is written last, so it replaces any "type" entry the caller put in the bundle.
	 */
	private fun logLaunchDebugLocation(type: String, parameters: Bundle) {
		logEvent("launch_debug_location", parameters
			.withString("type", type)
		)
	}

	fun logFusedLocationLaunch() {
		logLaunchDebugLocation("fused", Bundle())
	}

	/**
	 * A null provider is reported as "default".
	 */
	fun logLegacyLocationLaunch(provider: String?) {
		logLaunchDebugLocation("legacy", Bundle()
			.withString("provider", provider ?: "default")
		)
	}

	fun logGeocoderError(type: String) {
		logEvent("geocoder_error", Bundle()
			.withString("type", type)
		)
	}

	/**
	 * The bundle is built inside apply. The values returned by the chains are discarded, which
	 * works because each helper changes the receiver itself, so every branch writes into this same
	 * bundle.
	 */
	fun logValueLookupChange(lookup: ValueLookup?) {
		logEvent("import_changed_value_lookup", Bundle().apply {
			if (lookup == null)
				withString("value_lookup_type", "none")
			else {
				withString("value_lookup_type", "xpath")
					.withString("value_lookup_locator", lookup.locator.let {
						// A Current locator logs a fixed word; a Node locator logs its XPath
						// expression text, which withString cuts to 100 characters.
						when (it) {
							is ContentLocator.Current -> "current"
							is ContentLocator.Node    -> it.xpath.expression
						}
					})
				// A Match extractor adds its regex source and group index. Raw adds only the type.
				when (val extractor = lookup.extractor) {
					is Extractor.Raw      -> withString("value_lookup_extractor_type", "content")
					is Extractor.Match    -> withString("value_lookup_extractor_type", "match")
						.withString("value_lookup_extractor_pattern", extractor.pattern.pattern)
						.withInt("value_lookup_extractor_group", extractor.group)
				}
				// Only the kind of transform is recorded; no Multiply parameters are logged.
				when (lookup.transform) {
					is Transform.Noop     -> withString("value_lookup_transform_type", "noop")
					is Transform.Multiply -> withString("value_lookup_transform_type", "multiply")
				}
			}
		})
	}

	fun logLocatorChange(locator: ItemsLocator?) {
		logEvent("import_changed_items_locator", Bundle().apply {
			// Each case, null included, sets items_locator_type. Contents also records the runtime
			// simple class name of its splitter.
			when (locator) {
				null                    -> withString("items_locator_type", "none")
				is ItemsLocator.Nodes    -> withString("items_locator_type", "nodes")
					.withString("items_locator_xpath", locator.xpath.expression)
				is ItemsLocator.Contents -> withString("items_locator_type", "contents")
					.withString("items_locator_xpath", locator.xpath.expression)
					.withString("items_locator_splitter", locator.splitter.javaClass.simpleName)
			}
		})
	}

	fun logProfileNotFound() {
		logEvent("import_profile_not_found", Bundle())
	}

	fun logProfileSelected(profile: Profile) {
		logEvent("import_select_profile", Bundle()
			.withString("profile_name", profile.name)
			.withString("profile_type", profile.type.name)
		)
	}

	fun logItineraryModeChanged(oldItineraryMode: ItineraryMode, itineraryMode: ItineraryMode) {
		logEvent("itinerary_mode_changed", Bundle()
			.withString("old_itinerary_mode", oldItineraryMode.name)
			.withString("new_itinerary_mode", itineraryMode.name)
		)
	}

	/**
	 * Distance is worked out from the two endpoints alone, not from any route points, so it is
	 * independent of the itinerary mode being logged.
	 */
	fun logItineraryResolved(startLocation: LatLng, endLocation: LatLng, itineraryMode: ItineraryMode) {
		logEvent("itinerary_resolve", Bundle()
			.withString("origin", formatCoordinate(startLocation.latitude, startLocation.longitude))
			.withString("destination", formatCoordinate(endLocation.latitude, endLocation.longitude))
			.withFloat("distance", Distances.distanceMeters(startLocation.latitude, startLocation.longitude, endLocation.latitude, endLocation.longitude))
			.withString("itinerary_mode", itineraryMode.name)
		)
	}

	/**
	 * Distance is the path length over this part's points; as with waypoint events, a null
	 * simulation gives waypoints_count -1.
	 */
	fun logLegSplit(simulation: Simulation?, part: Part) {
		logEvent("leg_split", Bundle()
			.withFloat("distance", Distances.listPathLength(part.points))
			.withInt("waypoints_count", simulation?.waypoints?.count() ?: -1)
		)
	}

	fun logResetAidingData(providerName: String) {
		logEvent("reset_aiding_data", Bundle()
			.withString("provider", providerName)
		)
	}

	fun logVoiceSearch() {
		logEvent("search_voice_input", Bundle()
		)
	}

	fun logSettingsApiUrlCheck(rootUrl: String) {
		logEvent("settings_api_url_check", Bundle()
			.withString("root_url", rootUrl)
		)
	}

	fun logSettingsApiUrlValidate(rootUrl: String) {
		logEvent("settings_api_url_validate", Bundle()
			.withString("root_url", rootUrl)
		)
	}

	/**
	 * Accelerate and decelerate send the same payload as logSpeedRatio and differ only in the
	 * action string.
	 */
	fun logAccelerate(from: String, secondsFromStart: Long, speedRatio: Float) {
		logSimulationAction("accelerate", from, Bundle()
			.withLong("secondsFromStart", secondsFromStart)
			.withFloat("speedRatio", speedRatio)
		)
	}

	fun logDecelerate(from: String, secondsFromStart: Long, speedRatio: Float) {
		logSimulationAction("decelerate", from, Bundle()
			.withLong("secondsFromStart", secondsFromStart)
			.withFloat("speedRatio", speedRatio)
		)
	}

	/**
	 * Pause and play send the same secondsFromStart and deltaTicks payload as stop, under their
	 * own action names.
	 */
	fun logPause(from: String, secondsFromStart: Long, deltaTicks: Long) {
		logSimulationAction("pause", from, Bundle()
			.withLong("secondsFromStart", secondsFromStart)
			.withLong("deltaTicks", deltaTicks)
		)
	}

	fun logPlay(from: String, secondsFromStart: Long, deltaTicks: Long) {
		logSimulationAction("play", from, Bundle()
			.withLong("secondsFromStart", secondsFromStart)
			.withLong("deltaTicks", deltaTicks)
		)
	}
}
