/*
 * Holds a leg's distance and its encoded point strings, which Gson maps from the JSON key
 * encoded_points.
 */
package fr.weldavo.elverix.core.rest.dto

import com.google.gson.annotations.SerializedName

data class LegDTO(
    var distance: Long,
    @SerializedName("encoded_points")
    var encodedPoints: List<String>
)
