/*
 * Mocks locations through the platform LocationManager by turning each non-passive provider into a
 * test provider. setUp adds and enables a test provider for each current provider and records the
 * ones that succeed in testProviders. pushMockLocation writes the location to each recorded
 * provider. tearDown clears and removes test providers for every provider listed at that moment.
 * Pushes before setUp reach no provider because testProviders starts empty.
 */
package app.mocking

import android.content.Context
import android.location.LocationManager
import android.location.LocationProvider
import android.location.provider.ProviderProperties
import android.os.Build
import app.logging.Logger
import app.model.MockedLocation
import app.util.DeviceSettings
import fr.weldavo.elverix.core.simulation.exception.NotMockLocationProviderException

class LocationManagerMocker(private val context: Context) : LocationMocker() {
    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Recomputed on every read, so setUp and tearDown each see the current provider list.
     * The passive provider is excluded because it only relays other providers' fixes.
     */
    private val providers: List<String>
        get() = locationManager.allProviders.filter { it != LocationManager.PASSIVE_PROVIDER }

    /** The providers that setUp made test providers; pushes go to these only. */
    private val testProviders = mutableListOf<String>()

    /**
     * Registers providerName as a test provider and copies the real provider's requirements, power
     * and accuracy when the system reports them. From Android S it reads ProviderProperties, and
     * on older versions it reads the LocationProvider object.
     */
    private fun addTestProvider(providerName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            var providerProperties: ProviderProperties? =
                locationManager.getProviderProperties(providerName)

            if (providerProperties != null) {
                locationManager.addTestProvider(
                    providerName,
                    providerProperties.hasNetworkRequirement(),
                    providerProperties.hasSatelliteRequirement(),
                    providerProperties.hasCellRequirement(),
                    providerProperties.hasMonetaryCost(),
                    providerProperties.hasAltitudeSupport(),
                    providerProperties.hasSpeedSupport(),
                    providerProperties.hasBearingSupport(),
                    providerProperties.powerUsage,
                    providerProperties.accuracy
                )
            } else {
                // Fallback when no properties are known: needs network and satellite but not cell,
                // has no monetary cost, supports altitude, speed and bearing, and reports high
                // power use with fine accuracy.
                locationManager.addTestProvider(
                    providerName,
                    true,
                    true,
                    false,
                    false,
                    true,
                    true,
                    true,
                    ProviderProperties.POWER_USAGE_HIGH,
                    ProviderProperties.ACCURACY_FINE
                )
            }
        } else {
            val provider: LocationProvider? =
                locationManager.getProvider(providerName)

            if (provider != null) {
                locationManager.addTestProvider(
                    providerName,
                    provider.requiresNetwork(),
                    provider.requiresSatellite(),
                    provider.requiresCell(),
                    provider.hasMonetaryCost(),
                    provider.supportsAltitude(),
                    provider.supportsSpeed(),
                    provider.supportsBearing(),
                    provider.powerRequirement,
                    provider.accuracy
                )
            } else {
                // Same fallback values as the Android S branch, using the ProviderProperties
                // constants for power and accuracy.
                locationManager.addTestProvider(
                    providerName,
                    true,
                    true,
                    false,
                    false,
                    true,
                    true,
                    true,
                    ProviderProperties.POWER_USAGE_HIGH,
                    ProviderProperties.ACCURACY_FINE
                )
            }
        }
    }

    override fun pushMockLocation(
            mockedLocation: MockedLocation
    ) {
        val location = mockedLocation.location
        // A SecurityException from any provider stops the remaining pushes and is rethrown as
        // NotMockLocationProviderException.
        try {
            testProviders.forEach { providerName ->
                location.provider = providerName
                locationManager.setTestProviderLocation(providerName, location)
            }
        } catch (e: SecurityException) {
            throw NotMockLocationProviderException("Unable to mock location", e)
        }
    }

    override fun setUp() {
        // Reads the provider list once, so the log line and the loop use the same snapshot.
        val providers = providers
        Logger.trace("Setting up test providers %s", providers)
        try {
            providers.forEach { providerName ->
                try {
                    // An IllegalArgumentException is logged and skips only this provider, which
                    // then stays out of testProviders. A SecurityException escapes this inner try
                    // and ends the whole setup.
                    addTestProvider(providerName)
                    locationManager.setTestProviderEnabled(providerName, true)
                    // A provider is recorded only after it was both added and enabled.
                    testProviders += providerName
                } catch (e: IllegalArgumentException) {
                    Logger.fatal("Test provider %s couldn't be setup. Skip initialization", e,
                        providerName
                    )
                }
            }
        } catch (e: SecurityException) {
            throw NotMockLocationProviderException("Unable to setup test providers", e)
        }
    }

    override fun tearDown() {
        Logger.trace("Tearing down test providers %s", providers)
        // Walks the live provider list, not testProviders, and gives each provider its own try so
        // one failure does not stop the rest.
        providers.forEach { providerName ->
            try {
                Logger.trace("Clearing test provider %s", providerName)
                locationManager.clearTestProviderLocation(providerName)
                locationManager.clearTestProviderStatus(providerName)
                locationManager.clearTestProviderEnabled(providerName)
                locationManager.removeTestProvider(providerName)
            } catch (e: Exception) {
                Logger.fatal("Couldn't clear test provider %s", e, providerName)
            }
        }
    }

    /**
     * Prefers the GPS provider and otherwise takes the first non-passive provider. first() throws
     * NoSuchElementException if there are none.
     */
    override val name: String
        get() {
            val providers = providers
            return if (providers.contains(LocationManager.GPS_PROVIDER)) {
                LocationManager.GPS_PROVIDER
            } else {
                providers.first()
            }
        }

    override val isAvailable: Boolean
        get() = DeviceSettings.isMockLocationEnabled(context)
}
