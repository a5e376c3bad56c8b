/*
 * Holds one address as plain data and converts it to an Android Address, copying the coordinates
 * and some of the text fields.
 */
package fr.weldavo.elverix.core.rest.dto

import android.location.Address
import java.util.Locale

data class AddressDTO(
    var types: List<String>,
    var coordinate: CoordinateDTO,
    var name: String,
    var fullAddress: String,
    var addressNeighborhood: String?,
    var addressPostcode: String?,
    var addressPlace: String?,
    var addressRegion: String?,
    var addressCountry: String?
) {
    fun toAddress(): Address {
        // The Address takes the device's default locale, not one derived from addressCountry.
        val address = Address(Locale.getDefault())
        address.latitude = coordinate.latitude
        address.longitude = coordinate.longitude
        address.featureName = name
        address.postalCode = addressPostcode
        // addressPlace goes to subAdminArea and addressRegion to adminArea; types, fullAddress,
        // addressNeighborhood and altitude are not copied.
        address.subAdminArea = addressPlace
        address.adminArea = addressRegion
        address.countryName = addressCountry
        return address
    }
}
