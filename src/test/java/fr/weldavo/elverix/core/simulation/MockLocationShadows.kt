package fr.weldavo.elverix.core.simulation

import android.app.AppOpsManager
import android.location.Location
import android.location.LocationManager
import android.os.Process
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppOpsManager
import org.robolectric.shadows.ShadowLocationManager
import java.util.Collections

/**
 * The device's test (mock) providers, which ShadowLocationManager leaves out: only the mock
 * location app may add one (else SecurityException), and the locations set on a test provider are
 * kept in order.
 */
@Implements(LocationManager::class)
class TestProviders : ShadowLocationManager() {
    /**
     * These collections are synchronized so that writes from the simulation's thread and reads
     * from the test don't interleave.
     */
    private val testProviders = Collections.synchronizedSet(mutableSetOf<String>())
    val locations: MutableList<Location> = Collections.synchronizedList(mutableListOf())
    /** A provider that the device refuses as a test provider. */
    var refused: String? = null

    /**
     * The filter holds the list's lock, because iterating a synchronized list is not guarded by
     * itself.
     */
    fun locations(provider: String) = synchronized(locations) { locations.filter { it.provider == provider } }

    @Implementation
    protected fun addTestProvider(
        provider: String, requiresNetwork: Boolean, requiresSatellite: Boolean, requiresCell: Boolean,
        hasMonetaryCost: Boolean, supportsAltitude: Boolean, supportsSpeed: Boolean, supportsBearing: Boolean,
        powerUsage: Int, accuracy: Int,
    ) {
        val app = RuntimeEnvironment.getApplication()
        // The mock location app op decides the answer, as on the device. Only MODE_ALLOWED lets
        // the provider be added.
        val mode = app.getSystemService(AppOpsManager::class.java)!!
            .unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.packageName)
        if (mode != AppOpsManager.MODE_ALLOWED) throw SecurityException("${app.packageName} is not the mock location app")
        // A refused provider throws IllegalArgumentException, which is not the SecurityException
        // used for the app op.
        require(provider != refused) { "$provider can't be a test provider" }
        testProviders += provider
    }

    @Implementation
    protected fun setTestProviderEnabled(provider: String, enabled: Boolean) = setProviderEnabled(provider, enabled)

    @Implementation
    protected fun setTestProviderLocation(provider: String, location: Location) {
        require(provider in testProviders) { "$provider is not a test provider" }
        // A copy is kept, so later changes to the caller's Location don't alter what was recorded.
        locations += Location(location)
    }

    @Implementation
    protected fun removeTestProvider(provider: String) {
        // Removing a provider that was never added does nothing.
        testProviders -= provider
    }
}

/**
 * AppOpsManager.checkOp as the device answers it: ShadowAppOpsManager's modes (allowed by
 * default), SecurityException for an errored one.
 */
@Implements(AppOpsManager::class)
class CheckedAppOps : ShadowAppOpsManager() {
    @Implementation
    protected fun checkOp(op: Int, uid: Int, packageName: String): Int = checkOpNoThrow(op, uid, packageName)
        .also { if (it == AppOpsManager.MODE_ERRORED) throw SecurityException("$packageName may not use op $op") }
}
