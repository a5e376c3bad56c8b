/*
 * Holds a partial wake lock from setUp until tearDown and passes every other call to the wrapped
 * mocker.
 */
package app.mocking

import android.content.Context
import android.os.PowerManager
import app.logging.Logger
import app.model.MockedLocation

class WakeLockMocker(context: Context, private val mocker: LocationMocker) : LocationMocker() {
    private val powerManager: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    private val wakeLock: PowerManager.WakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Elverix::SimulationTag")

    override val name: String
        get() = mocker.name

    override val isAvailable: Boolean
        get() = mocker.isAvailable

    override fun pushMockLocation(mockedLocation: MockedLocation) {
        mocker.pushMockLocation(mockedLocation)
    }

    override fun setUp() {
        Logger.trace("Acquiring wakelock: %s", wakeLock)
        // The lock is timed at 3 × 60 × 60 × 1000 = 10,800,000 ms, so it lapses on its own if
        // tearDown never runs. It is taken before the wrapped setUp, so it stays held until that
        // timeout if the wrapped setUp throws.
        wakeLock.acquire(3*60*60*1000L /*3 hours*/)
        mocker.setUp()
    }

    override fun tearDown() {
        mocker.tearDown()
        // The timed lock may already have expired, and releasing a lock that is not held throws.
        if (wakeLock.isHeld) {
            wakeLock.release()
            Logger.trace("Releasing wakelock: %s", wakeLock)
        }
    }
}
