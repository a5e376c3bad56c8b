package fr.weldavo.elverix.domain

import java.io.Serializable

/**
 *
 * Represents a physical coordinate.
 */
data class Coordinate(
    var latitude: Double,
    var longitude : Double,
    var altitude : Double,
    var speed: Float
) : Serializable
