/*
 * Converts between the stored Profile and the editable EditableProfile in both directions.
 * toEditableProfile wraps every value in a new AtomicReference and turns each nullable list into a
 * mutable list, so setting a value on the result never reassigns a field of the source Profile.
 * toProfile reads the current value of each reference with get() and rebuilds Profile and its
 * nested sections in the same order.
 */
package fr.weldavo.elverix.ui.imports

import fr.weldavo.elverix.domain.converter.importer.profile.Profile
import fr.weldavo.elverix.ui.imports.EditableProfile.Legs
import fr.weldavo.elverix.ui.imports.EditableProfile.Points
import fr.weldavo.elverix.ui.imports.EditableProfile.Simulation
import fr.weldavo.elverix.ui.imports.EditableProfile.Waypoints
import java.util.concurrent.atomic.AtomicReference

/**
 * A null contentMatchers, waypoints, legs or per-leg points list becomes an empty mutable list. A
 * later toProfile therefore returns an empty list there, not null. For example, waypoints = null
 * goes through this function and comes back from toProfile as an empty waypoints list.
 */
internal fun Profile.toEditableProfile() = EditableProfile(
    name = AtomicReference(name),
    type = AtomicReference(type),
    priority = AtomicReference(priority),
    contentMatchers = contentMatchers?.map { AtomicReference(it) }?.toMutableList() ?: mutableListOf(),
    simulation = Simulation(
        name = AtomicReference(simulation.name),
        loop = AtomicReference(simulation.loop),
    ),
    waypoints = waypoints?.map {
        Waypoints(
            _node = AtomicReference(it._node),
            latitude = AtomicReference(it.latitude),
            longitude = AtomicReference(it.longitude),
            altitude = AtomicReference(it.altitude),
            pause = AtomicReference(it.pause),
            address = AtomicReference(it.address),
        )
    }?.toMutableList() ?: mutableListOf(),
    legs = legs?.map {
        Legs(
            _node = AtomicReference(it._node),
            speedBehavior = AtomicReference(it.speedBehavior),
            accuracyBehavior = AtomicReference(it.accuracyBehavior),
            accuracyBase = AtomicReference(it.accuracyBase),
            accuracyDelta = AtomicReference(it.accuracyDelta),
            altitudeBehavior = AtomicReference(it.altitudeBehavior),
            points = it.points?.map {
                // Inside this lambda `it` shadows the enclosing leg and refers to each source
                // point.
                Points(
                    _node = AtomicReference(it._node),
                    latitude = AtomicReference(it.latitude),
                    longitude = AtomicReference(it.longitude),
                    altitude = AtomicReference(it.altitude),
                    speed = AtomicReference(it.speed),
                    time = AtomicReference(it.time),
                    accuracy = AtomicReference(it.accuracy),
                )
            }?.toMutableList() ?: mutableListOf(),
        )
    }?.toMutableList() ?: mutableListOf(),
)

/**
 * Each value is read once, when this is called, so later changes to the references do not reach
 * the returned Profile. The ValueLookup and ItemsLocator objects are passed through as they are;
 * this code does not copy them.
 */
internal fun EditableProfile.toProfile() = Profile(
    name = name.get(),
    type = type.get(),
    priority = priority.get(),
    contentMatchers = contentMatchers.map { it.get() },
    simulation = Profile.Simulation(
        name = simulation.name.get(),
        loop = simulation.loop.get(),
    ),
    waypoints = waypoints.map {
        Profile.Waypoints(
            _node = it._node.get(),
            latitude = it.latitude.get(),
            longitude = it.longitude.get(),
            altitude = it.altitude.get(),
            pause = it.pause.get(),
            address = it.address.get(),
        )
    },
    legs = legs.map {
        Profile.Legs(
            _node = it._node.get(),
            speedBehavior = it.speedBehavior.get(),
            accuracyBehavior = it.accuracyBehavior.get(),
            accuracyBase = it.accuracyBase.get(),
            accuracyDelta = it.accuracyDelta.get(),
            altitudeBehavior = it.altitudeBehavior.get(),
            points = it.points.map {
                // As in toEditableProfile, `it` here is the current point, not the leg that owns
                // it.
                Profile.Points(
                    _node = it._node.get(),
                    latitude = it.latitude.get(),
                    longitude = it.longitude.get(),
                    altitude = it.altitude.get(),
                    speed = it.speed.get(),
                    time = it.time.get(),
                    accuracy = it.accuracy.get(),
                )
            },
        )
    },
)
