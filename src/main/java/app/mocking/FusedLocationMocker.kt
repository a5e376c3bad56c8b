/*
 * Mocks locations through the Google Play services fused location client. setUp creates the client
 * and turns mock mode on, each push sets one location on it, and tearDown turns mock mode off.
 * Before setUp the client is null, so pushes and tearDown do nothing.
 */
package app.mocking

import android.content.Context
import android.location.LocationManager
import app.model.MockedLocation
import app.util.DeviceSettings
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import fr.weldavo.elverix.core.simulation.exception.NotMockLocationProviderException

class FusedLocationMocker(private val context: Context) : LocationMocker() {
    override val name = LocationManager.GPS_PROVIDER

    override val isAvailable: Boolean
        get() = DeviceSettings.isMockLocationEnabled(context)

    private var locationClient: FusedLocationProviderClient? = null

    override fun pushMockLocation(mockedLocation: MockedLocation) {
        locationClient?.setMockLocation(mockedLocation.location)
    }

    override fun setUp() {
        locationClient = LocationServices.getFusedLocationProviderClient(context)
        try {
            locationClient?.setMockMode(true)
        } catch (e: SecurityException) {
            throw NotMockLocationProviderException("Unable to setup provider", e)
        }
    }

    override fun tearDown() {
        locationClient?.setMockMode(false)
    }
}
