/*
 * Stores one simulation session in a private SharedPreferences file so it can be read back field
 * by field. saveSessionTiming writes the session's identity and timing, saveState writes the
 * moving position and progress, and separate save methods write the pause and speed settings.
 * Every write goes through apply, so it is queued rather than written at once. Each getter reads
 * the file afresh and falls back to a default when its key is absent.
 */
package app.model

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class SimulationPersistence constructor(private val context: Context) {
    /**
     * Opened on first access, so constructing this class does not touch storage.
     */
    private val preferences: SharedPreferences by lazy { openPreferences() }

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

    private val gson = Gson()

    private fun openPreferences(): SharedPreferences =
        context.getSharedPreferences("elverix-simulation", Context.MODE_PRIVATE)

    /**
     * The JvmName gives this function a JVM name distinct from the getter generated for the
     * delegated preferences property.
     */
    @JvmName("openedPreferences") private fun getPreferences() = preferences

    /**
     * Removes every key, so later reads return their defaults; for example, startTime then reads
     * as the current time.
     */
    fun clear() { getPreferences().edit().clear().apply() }

    val altitude get() = getPreferences().getFloat(keyAltitude, 0f).toDouble()
    /**
     * Never null in practice: a missing id reads as -1, the same value saveState writes for a null
     * id.
     */
    val currentLegId: Long? get() = getPreferences().getLong(keyCurrentLegId, -1)
    val currentWaypointId: Long? get() = getPreferences().getLong(keyCurrentWaypointId, -1)
    val elapsedDistance get() = getPreferences().getFloat(keyElapsedDistance, 0f)
    /**
     * Defaults to 1000 ms, the same tick interval SimulationContext starts with.
     */
    val expectedMsBetweenTicks get() = getPreferences().getInt(keyExpectedMsBetweenTicks, 1_000)
    val latitude get() = getPreferences().getFloat(keyLatitude, 0f).toDouble()
    val longitude get() = getPreferences().getFloat(keyLongitude, 0f).toDouble()

    fun savePauseUntil(pauseUntil: Long) { getPreferences().edit().putLong(keyPauseUntil, pauseUntil).apply() }
    val pauseUntil get() = getPreferences().getLong(keyPauseUntil, 0L)

    /**
     * Any parse failure yields an empty map, including a missing key, whose null JSON makes Gson
     * return null and fails the !! check. Gson reads numbers back as Double, so a stored 3 returns
     * as 3.0.
     */
    val providerExtras: Map<Any, Any> get() = try {
        gson.fromJson<Map<Any, Any>>(getPreferences().getString(keyProviderExtras, null), MapTypeToken().type)!!
    } catch (e: Exception) {
        mapOf<Any, Any>()
    }

    /**
     * Reads 0 when nothing was saved.
     */
    val simulationId get() = getPreferences().getLong(keySimulationId, 0)

    val speed get() = getPreferences().getFloat(keySpeed, 0f)

    fun saveSpeedRatio(speedRatio: Float) { getPreferences().edit().putFloat(keySpeedRatio, speedRatio).apply() }
    val speedRatio get() = getPreferences().getFloat(keySpeedRatio, 1f)

    /**
     * A missing start time defaults to now, so elapsed time counts from this read.
     */
    val startTime get() = getPreferences().getLong(keyStartTime, System.currentTimeMillis())
    val ticks get() = getPreferences().getLong(keyTicks, 0)

    fun savePaused(paused: Boolean) { getPreferences().edit().putBoolean(keyPaused, paused).apply() }
    val isPaused get() = getPreferences().getBoolean(keyPaused, false)


    fun saveState(latitude: Double,
                  longitude: Double,
                  altitude: Double,
                  speed: Float,
                  elapsedDistance: Float,
                  currentWaypointId: Long?,
                  currentLegId: Long?,
                  providerExtras: Map<Any, Any>,
                  ticks: Long) {
        // Doubles are stored as floats, so latitude, longitude and altitude keep only about seven
        // significant digits.
        getPreferences()
            .edit()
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
     * Written separately from saveState, which leaves these three keys untouched.
     */
    fun saveSessionTiming(simulationId: Long, startTime: Long, expectedMsBetweenTicks: Int) {
        getPreferences()
            .edit()
            .putLong(keySimulationId, simulationId)
            .putLong(keyStartTime, startTime)
            .putInt(keyExpectedMsBetweenTicks, expectedMsBetweenTicks)
            .apply()
    }
}
