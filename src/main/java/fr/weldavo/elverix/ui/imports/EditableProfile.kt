/*
 * Holds an import profile in editable form. Each single setting sits in its own AtomicReference
 * and each repeated section in a MutableList, so an editor can replace a value, or add and remove
 * entries, while the containing objects stay the same. The nested Legs, Points, Simulation and
 * Waypoints classes mirror the sections of Profile, and ProfileMapping converts between the two.
 */
package fr.weldavo.elverix.ui.imports

import fr.weldavo.elverix.domain.converter.ConverterFormat
import fr.weldavo.elverix.domain.converter.importer.profile.ItemsLocator
import fr.weldavo.elverix.domain.converter.importer.profile.ValueLookup
import java.util.concurrent.atomic.AtomicReference

/**
 * The defaults give a blank profile named "Unnamed", of type GPX, with priority 1 and no matchers,
 * waypoints or legs. AtomicReference does not override equals, so the generated equals and
 * hashCode compare the wrapper instances, not the values they hold. copy() reuses the same
 * wrappers and lists.
 */
data class EditableProfile(
    // General
    val name: AtomicReference<String> = AtomicReference("Unnamed"),
    val type: AtomicReference<ConverterFormat> = AtomicReference(ConverterFormat.GPX),
    val priority: AtomicReference<Int> = AtomicReference(1),
    val contentMatchers: MutableList<AtomicReference<ValueLookup>> = mutableListOf(),
    val simulation: Simulation = Simulation(),
    // Data
    val waypoints: MutableList<Waypoints> = mutableListOf(),
    val legs: MutableList<Legs> = mutableListOf(),
) {

    data class Legs(
        val _node: AtomicReference<ItemsLocator>,
        val speedBehavior: AtomicReference<ValueLookup>,
        val accuracyBehavior: AtomicReference<ValueLookup>,
        val accuracyBase: AtomicReference<ValueLookup>,
        val accuracyDelta: AtomicReference<ValueLookup>,
        val altitudeBehavior: AtomicReference<ValueLookup>,
        val points: MutableList<Points>,
    )

    data class Points(
        val _node: AtomicReference<ItemsLocator>,
        val latitude: AtomicReference<ValueLookup>,
        val longitude: AtomicReference<ValueLookup>,
        val altitude: AtomicReference<ValueLookup>,
        val speed: AtomicReference<ValueLookup>,
        val time: AtomicReference<ValueLookup>,
        val accuracy: AtomicReference<ValueLookup>,
    )

    /**
     * Both references start out holding null until a lookup is set.
     */
    data class Simulation(
        val name: AtomicReference<ValueLookup> = AtomicReference(),
        val loop: AtomicReference<ValueLookup> = AtomicReference(),
    )

    data class Waypoints(
        val _node: AtomicReference<ItemsLocator>,
        val latitude: AtomicReference<ValueLookup>,
        val longitude: AtomicReference<ValueLookup>,
        val altitude: AtomicReference<ValueLookup>,
        val pause: AtomicReference<ValueLookup>,
        val address: AtomicReference<ValueLookup>,
    )

}
