/*
 * Passes every call to the wrapped mocker, running availability, push, setup and teardown inside
 * safelyExecute, while name goes straight through.
 */
package app.mocking

import android.content.Context
import app.model.MockedLocation
import java.util.concurrent.Callable

class SafeLocationMocker(
    private val context: Context,
    private val mocker: LocationMocker
    ) : LocationMocker() {
    override val name: String
        get() = mocker.name

    override val isAvailable: Boolean
        get() = safelyExecute { mocker.isAvailable }

    override fun pushMockLocation(mockedLocation: MockedLocation) {
        safelyExecute {
            mocker.pushMockLocation(mockedLocation)
        }
    }

    override fun setUp() {
        safelyExecute {
            mocker.setUp()
        }
    }

    override fun tearDown() {
        safelyExecute {
            mocker.tearDown()
        }
    }

    /**
     * Calls setSafeMode(true) before the callable and setSafeMode(false) in finally, so the second
     * call runs even when the callable throws. The callable's result or exception reaches the
     * caller unchanged.
     */
    private fun <T : Any?> safelyExecute(callable: Callable<T>): T {
        setSafeMode(true)
        try {
            return callable.call()
        } finally {
            setSafeMode(false)
        }
    }

    private fun setSafeMode(enabled: Boolean): Boolean {
        return false
    }
}
