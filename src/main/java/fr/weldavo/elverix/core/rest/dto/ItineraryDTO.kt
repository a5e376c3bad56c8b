/*
 * Groups LegDTO entries under a status; hasAltitude is true when the constructor omits it.
 */
package fr.weldavo.elverix.core.rest.dto

data class ItineraryDTO(
    var status: String,
    var legs: List<LegDTO>,
    var hasAltitude: Boolean = true
)
