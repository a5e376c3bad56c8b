// Stand-in for Google Play services' FusedLocationProviderClient (a device service, not served here): keeps the mock mode and the last mock location.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import com.google.android.gms.tasks.Task
import java.util.WeakHashMap

/**
 * All clients of one application share the device's state (the mock mode and the last mock
 * location), as clients of the real service do. Tasks are complete when returned.
 */
class FusedLocationProviderClient internal constructor(context: Context) {
    private val appContext = context.applicationContext ?: context
    private val device = Device.of(appContext)

    /**
     * The last mock location while mock mode is on; otherwise the newest last known location of
     * the device's LocationManager providers, or else the last mock location; null when there is none.
     */
    val lastLocation: Task<Location>
        get() = done(synchronized(device) { device.lastLocation(appContext) })

    /**
     * Sets the mode with no permission check, unlike Play services, which requires the caller to
     * be the device's mock location app.
     */
    fun setMockMode(isMockMode: Boolean): Task<Void?> {
        synchronized(device) { device.mockMode = isMockMode }
        return done(null)
    }

    /** Fails (IllegalStateException) unless mock mode is on. The kept copy is marked as a mock. */
    fun setMockLocation(mockLocation: Location): Task<Void?> {
        synchronized(device) {
            if (!device.mockMode) {
                return Task<Void?>().also { it.finish(null, IllegalStateException("Mock mode is not enabled")) }
            }
            device.mockLocation = Location(mockLocation).apply {
                if (Build.VERSION.SDK_INT >= 31) isMock = true
            }
        }
        return done(null)
    }

    private fun <T> done(result: T?): Task<T> = Task<T>().also { it.finish(result) }

    private class Device {
        var mockMode = false
        var mockLocation: Location? = null

        fun lastLocation(context: Context): Location? {
            val mock = mockLocation?.let { Location(it) }
            if (mockMode) return mock
            return systemLastLocation(context) ?: mock
        }

        private fun systemLastLocation(context: Context): Location? {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
            return manager.allProviders.mapNotNull { provider ->
                try {
                    manager.getLastKnownLocation(provider)
                } catch (e: SecurityException) {
                    null
                } catch (e: IllegalArgumentException) {
                    null
                }
            }.maxWithOrNull(compareBy({ it.elapsedRealtimeNanos }, { it.time }))
        }

        companion object {
            private val devices = WeakHashMap<Context, Device>()

            /** One per application (weakly kept): the device as a test's application sees it. */
            fun of(app: Context): Device = synchronized(devices) { devices.getOrPut(app) { Device() } }
        }
    }
}
