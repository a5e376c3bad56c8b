/*
 * Pairs a status string with a list of AddressDTO entries.
 */
package fr.weldavo.elverix.core.rest.dto

data class AddressesDTO(
    var status: String,
    var addresses: List<AddressDTO>
)
