/*
 * Logs each lifecycle call and pushed location without mocking anything, and always reports itself
 * available under the GPS provider name.
 */
package app.mocking

import android.location.LocationManager
import app.logging.Logger
import app.model.MockedLocation

class NoOpMocker : LocationMocker() {
    override val name: String = LocationManager.GPS_PROVIDER

    override val isAvailable: Boolean = true

    override fun pushMockLocation(mockedLocation: MockedLocation) {
        Logger.info("Mocked location %s", mockedLocation)
    }

    override fun setUp() {
        Logger.info("Setup simulation")
    }

    override fun tearDown() {
        Logger.info("Teardown simulation")
    }

}
