package events

import app.model.MockedLocation
import app.model.SimulationContext

/** Posted by the simulation service for each mock location it pushes. */
data class LocationUpdated(val location: MockedLocation, val context: SimulationContext)
