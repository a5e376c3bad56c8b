/*
 * Forwards each push, setup and teardown to every wrapped mocker in list order, and an exception
 * from one stops the mockers after it.
 */
package app.mocking

import app.model.MockedLocation

class CompositeMocker(private val mockers: List<LocationMocker>) : LocationMocker() {
    override val name: String
        get() = mockers.first().name

    override val isAvailable: Boolean
        get() = mockers.all { it.isAvailable }

    override fun pushMockLocation(mockedLocation: MockedLocation) {
        mockers.forEach {
            it.pushMockLocation(mockedLocation)
        }
    }

    override fun setUp() {
        mockers.forEach {
            it.setUp()
        }
    }

    override fun tearDown() {
        mockers.forEach {
            it.tearDown()
        }
    }
}
