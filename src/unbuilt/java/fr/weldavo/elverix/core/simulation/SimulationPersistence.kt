/*
 * Stores the state of a location simulation in a private SharedPreferences file so that a run can
 * be resumed. setSimulationStart records the run id, start time and tick interval. save writes a
 * snapshot of position, speed, progress, route ids, provider extras and tick count, and the pause
 * and speed-ratio setters each change one value on its own. Each getter reads one key and returns
 * a default when nothing is stored, and clear removes everything. Writes use apply, so they are
 * persisted in the background while reads in the same process already see the new values.
 */
package fr.weldavo.elverix.core.simulation

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class SimulationPersistence(val context: Context) {

    /**
     * Opened on first access. All keys live in this one file, which is why clear() wipes every
     * value below.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("elverix-simulation", Context.MODE_PRIVATE)
    }
    private val keySimulationId = "SimulationPersistence.keySimulationId"
    private val keyPaused = "SimulationPersistence.keyPaused"
    private val keyPauseUntil = "SimulationPersistence.keyPauseUntil"
    private val keyLatitude = "SimulationPersistence.keyLatitude"
    private val keyLongitude = "SimulationPersistence.keyLongitude"
    private val keyAltitude = "SimulationPersistence.keyAltitude"
    private val keySpeed = "SimulationPersistence.keySpeed"
    private val keyStartTime = "SimulationPersistence.keyStartTime"
    private val keySpeedRatio = "SimulationPersistence.keySpeedRatio"
    private val keyElapsedDistance = "SimulationPersistence.keyElapsedDistance"
    private val keyCurrentWaypointId = "SimulationPersistence.keyCurrentWaypointId"
    private val keyCurrentLegId = "SimulationPersistence.keyCurrentLegId"
    private val keyProviderExtras = "SimulationPersistence.keyProviderExtras"
    private val keyExpectedMsBetweenTicks = "SimulationPersistence.keyExpectedMsBetweenTicks"
    private val keyTicks = "SimulationPersistence.keyTicks"

    /**
     * Used only to write and read the provider extras as JSON.
     */
    private val gson = Gson()

    fun clear() {
        preferences.edit().clear().apply()
    }

    fun altitude(): Double {
        return preferences.getFloat(keyAltitude, 0f).toDouble()
    }

    /**
     * Returns -1 when no leg id is stored, the same value save writes for a null id.
     */
    fun currentLegId(): Long? {
        return preferences.getLong(keyCurrentLegId, -1L)
    }

    fun currentWaypointId(): Long? {
        return preferences.getLong(keyCurrentWaypointId, -1L)
    }

    fun elapsedDistance(): Float {
        return preferences.getFloat(keyElapsedDistance, 0f)
    }

    /**
     * Defaults to 1000 ms until setSimulationStart has run.
     */
    fun expectedMsBetweenTicks(): Int {
        return preferences.getInt(keyExpectedMsBetweenTicks, 1000)
    }

    fun latitude(): Double {
        return preferences.getFloat(keyLatitude, 0f).toDouble()
    }

    fun longitude(): Double {
        return preferences.getFloat(keyLongitude, 0f).toDouble()
    }

    fun pauseUntil(): Long {
        return preferences.getLong(keyPauseUntil, 0)
    }

    /**
     * A missing key hands null to fromJson, which returns null, so the result falls back to
     * emptyMap(). Malformed JSON throws and also yields an empty map. By default Gson reads
     * numbers in an untyped map back as Double, so an Int that was saved comes back as a Double.
     */
    fun providerExtras(): Map<String, Any?> {
        return try {
            gson.fromJson<Map<String, Any?>?>(preferences.getString(keyProviderExtras, null), ProviderExtrasTypeToken().type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    fun simulationId(): Long {
        return preferences.getLong(keySimulationId, 0L)
    }

    fun speed(): Float {
        return preferences.getFloat(keySpeed, 0f)
    }

    fun speedRatio(): Float {
        return preferences.getFloat(keySpeedRatio, 1.0f)
    }

    /**
     * With no stored start time this returns the current clock, so successive calls give different
     * values until setSimulationStart runs.
     */
    fun startTime(): Long {
        return preferences.getLong(keyStartTime, System.currentTimeMillis())
    }

    fun ticks(): Long {
        return preferences.getLong(keyTicks, 0L)
    }

    fun paused(): Boolean {
        return preferences.getBoolean(keyPaused, false)
    }

    fun save(
        latitude: Double,
        longitude: Double,
        altitude: Double,
        speed: Float,
        elapsedDistance: Float,
        currentWaypointId: Long?,
        currentLegId: Long?,
        providerExtras: Map<String, Any?>,
        ticks: Long
    ) {
        // All nine values go through one editor and are applied together, and null ids are stored
        // as -1. Latitude, longitude and altitude are narrowed to 32-bit floats, so they read back
        // with about seven significant digits.
        preferences.edit()
            .putFloat(keyLatitude, latitude.toFloat())
            .putFloat(keyLongitude, longitude.toFloat())
            .putFloat(keyAltitude, altitude.toFloat())
            .putFloat(keySpeed, speed)
            .putFloat(keyElapsedDistance, elapsedDistance)
            .putLong(keyCurrentWaypointId, currentWaypointId ?: -1L)
            .putLong(keyCurrentLegId, currentLegId ?: -1L)
            .putString(keyProviderExtras, gson.toJson(providerExtras))
            .putLong(keyTicks, ticks)
            .apply()
    }

    /**
     * Each setter uses its own editor, so pause state and speed ratio change without touching the
     * snapshot written by save.
     */
    fun setPaused(paused: Boolean) {
        preferences.edit().putBoolean(keyPaused, paused).apply()
    }

    fun setPauseUntil(pauseUntil: Long) {
        preferences.edit().putLong(keyPauseUntil, pauseUntil).apply()
    }

    /**
     * Sets the values that startTime() and expectedMsBetweenTicks() otherwise fill with defaults.
     */
    fun setSimulationStart(simulationId: Long, startTime: Long, expectedMsBetweenTicks: Int) {
        preferences.edit()
            .putLong(keySimulationId, simulationId)
            .putLong(keyStartTime, startTime)
            .putInt(keyExpectedMsBetweenTicks, expectedMsBetweenTicks)
            .apply()
    }

    fun setSpeedRatio(speedRatio: Float) {
        preferences.edit().putFloat(keySpeedRatio, speedRatio).apply()
    }
}
