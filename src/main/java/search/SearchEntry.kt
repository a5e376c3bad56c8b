/*
 * Value type for one row of a search result list, built either from a geocoded Android Address or
 * from a stored search-history record, and tagged with which of the two it came from. Equality,
 * hash and text form cover all five fields. Two entries with the same type, text lines and
 * coordinates therefore count as equal, for example when removing duplicates.
 */
package search

import android.location.Address
import fr.weldavo.elverix.domain.search.SearchEntryType
import fr.weldavo.elverix.domain.search.SearchHistory
import fr.weldavo.elverix.extensions.featureLabel
import fr.weldavo.elverix.extensions.formatAddress

class SearchEntry(
    val type: SearchEntryType,
    val line1: String,
    val line2: String,
    val latitude: Double,
    val longitude: Double
) {

    companion object {

        fun fromAddress(address: Address): SearchEntry {
            val line1 = address.featureLabel()
            // line2 is the formatted address with the label text removed and commas turned into
            // spaces, without trimming. E.g. label "Cafe" and "Cafe, 1 Main St, Town" give "  1
            // Main St  Town".
            val line2 = address.formatAddress().replace(line1, "").replace(',', ' ')
            return SearchEntry(SearchEntryType.ADDRESS, line1, line2, address.latitude, address.longitude)
        }

        /**
         * A null stored address becomes an empty second line.
         */
        fun fromHistory(searchHistory: SearchHistory): SearchEntry =
            SearchEntry(
                SearchEntryType.HISTORY,
                searchHistory.term,
                searchHistory.address ?: "",
                searchHistory.latitude,
                searchHistory.longitude
            )

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchEntry) return false

        if (type != other.type) return false
        if (line1 != other.line1) return false
        if (line2 != other.line2) return false
        // compareTo rather than == treats NaN as equal to NaN and tells 0.0 from -0.0. This
        // matches the Double.hashCode used below, so equal entries hash alike.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + line1.hashCode()
        result = 31 * result + line2.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        return result
    }

    override fun toString(): String = with(StringBuilder("SearchEntry(")) {
        append("type=").append(type).append(", ")
        append("line1=").append(line1).append(", ")
        append("line2=").append(line2).append(", ")
        append("latitude=").append(latitude).append(", ")
        append("longitude=").append(longitude).append(")")
        toString()
    }

}
