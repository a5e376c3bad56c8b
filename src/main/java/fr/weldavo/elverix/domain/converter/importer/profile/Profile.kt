/*
 * Describes an import profile as nested serializable data: its name, format and priority, optional
 * content matchers, and lookups for simulation settings, waypoints and legs, with each leg holding
 * its own points.
 */
package fr.weldavo.elverix.domain.converter.importer.profile

import fr.weldavo.elverix.domain.converter.ConverterFormat
import java.io.Serializable

/**
 * Each nested type implements Serializable alongside Profile. The list fields are nullable, so a
 * section can be absent (null) instead of an empty list.
 */
data class Profile(
    val name: String,
    val type: ConverterFormat,
    val priority: Int,
    val contentMatchers: List<ValueLookup>?,
    val simulation: Simulation,
    val waypoints: List<Waypoints>?,
    val legs: List<Legs>?,
) : Serializable {
    data class Simulation(
        val name: ValueLookup?,
        val loop: ValueLookup?,
    ) : Serializable
    data class Waypoints(
        val _node: ItemsLocator?,
        val latitude: ValueLookup?,
        val longitude: ValueLookup?,
        val altitude: ValueLookup?,
        val pause: ValueLookup?,
        val address: ValueLookup?,
    ) : Serializable
    /**
     * Points sit inside a leg rather than at profile level, so each leg keeps its own point list.
     */
    data class Legs(
        val _node: ItemsLocator?,
        val speedBehavior: ValueLookup?,
        val accuracyBehavior: ValueLookup?,
        val accuracyBase: ValueLookup?,
        val accuracyDelta: ValueLookup?,
        val altitudeBehavior: ValueLookup?,
        val points: List<Points>?
    ) : Serializable
    data class Points(
        val _node: ItemsLocator?,
        val latitude: ValueLookup?,
        val longitude: ValueLookup?,
        val altitude: ValueLookup?,
        val speed: ValueLookup?,
        val time: ValueLookup?,
        val accuracy: ValueLookup?,
    ) : Serializable
}
