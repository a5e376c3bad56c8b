/*
 * Holds one point as latitude, longitude and altitude, all doubles.
 */
package fr.weldavo.elverix.core.rest.dto

data class CoordinateDTO(
    var latitude: Double,
    var longitude: Double,
    var altitude: Double
)
