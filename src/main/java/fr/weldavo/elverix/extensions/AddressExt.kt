/*
 * Turns an Android geocoder Address into display text. formatAddress prefers the address's own
 * first line and otherwise joins its postal, area and country parts. featureLabel yields a short
 * name for the place itself.
 */
package fr.weldavo.elverix.extensions

import android.location.Address

import kotlin.text.Regex

fun Address.formatAddress(): String {
    try {
        this.getAddressLine(0)?.let { return it }
    } catch (e: IndexOutOfBoundsException) {
        // No address line, build one from the address parts
    }

    // Each present part is added after a separator only if text already exists, e.g. "75001 Paris,
    // Île-de-France, France"; with every part null the result is an empty string.
    val formatted = StringBuilder()
    this.postalCode?.let {
        formatted.append(it)
    }
    this.subAdminArea?.let {
        if (formatted.isNotEmpty())
            formatted.append(" ")
        formatted.append(it)
    }
    this.adminArea?.let {
        if (formatted.isNotEmpty())
            formatted.append(", ")
        formatted.append(it)
    }
    this.countryName?.let {
        if (formatted.isNotEmpty())
            formatted.append(", ")
        formatted.append(it)
    }
    return formatted.toString()
}

fun Address.featureLabel(): String {
    if (featureName.isNullOrBlank())
        return ""
    // An all-digit feature name is read as a house number and prefixed to the street, e.g. "12"
    // gives "12 Rue Lepic".
    return if (featureName.matches(Regex("^\\d+$"))) featureName + " " + thoroughfare else featureName
}
