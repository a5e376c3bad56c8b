/*
 * Defines the mocker lifecycle, in which pushes only reach a provider after setUp and tearDown
 * undoes setUp, and a factory that builds a mocker from a ProviderType. The factory picks the base
 * mocker and wraps it in WakeLockMocker when force simulation running is set. It then wraps that
 * result in SafeLocationMocker when force mock settings is set, so SafeLocationMocker is outermost
 * when both apply.
 */
package app.mocking

import android.content.Context
import app.analytics.AnalyticsTracker
import app.model.MockedLocation
import app.preferences.Preferences
import fr.weldavo.elverix.domain.settings.ProviderType

abstract class LocationMocker {

    abstract val name: String

    abstract val isAvailable: Boolean

    abstract fun pushMockLocation(mockedLocation: MockedLocation)

    abstract fun setUp()

    abstract fun tearDown()

    companion object MockerFactory {
        fun create(context: Context, type: ProviderType? = null): LocationMocker {
            val tracker = AnalyticsTracker(context)
            val preferences = Preferences(context, tracker)
            // An explicit type overrides the stored preference, and null falls back to it.
            val providerType = type ?: preferences.getProviderType()

            // BOTH puts LocationManagerMocker first, so the composite reports its name.
            val locationMocker: LocationMocker = when (providerType) {
                ProviderType.NONE -> NoOpMocker()
                ProviderType.GOOGLE_CLIENT -> FusedLocationMocker(context)
                ProviderType.LOCATION_MANAGER -> LocationManagerMocker(context)
                ProviderType.BOTH -> CompositeMocker(
                    listOf(
                        LocationManagerMocker(context),
                        FusedLocationMocker(context)
                    )
                )
            }

            val wrappedMocker =
                if (preferences.isForceSimulationRunning()) {
                    WakeLockMocker(context, locationMocker)
                } else {
                    locationMocker
                }

            return if (preferences.isForceMockSettings()) {
                SafeLocationMocker(context, wrappedMocker)
            } else {
                wrappedMocker
            }
        }
    }
}
