package app.itinerary.geocoding

import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.itinerary.PolylineDecoderException
import java.util.LinkedList

/**
 * Decoder for encoded polylines: values are stored as 5-bit chunks offset by 63,
 * coordinates scaled by 1e5 and altitude by 1e2.
 */
object PolylineDecoder {

    /**
     * @return new value, number of characters read from [i]
     */
    private fun decodeValue(
        currentValue: Int,
        encodedString: String,
        i: Int
    ): Pair<Int, Int> {
        var index = 0
        var shift = 0
        var result = 0
        var byte: Int
        do {
            // Each character carries 5 data bits after subtracting 63. Bit 0x20 set means another
            // chunk follows. A string that ends in the middle of a value throws an index error,
            // which decode wraps.
            byte = (encodedString[i + index].code - 0x3F).also { index++ }
            result = result or (byte and 0x1F shl shift)
            shift += 5
        } while (byte >= 0x20)
        // The lowest bit is the sign (zigzag). For example, a raw 3 decodes to a delta of -2, and
        // a raw 4 decodes to +2. The delta is added to the previous value, because each point is
        // stored relative to the one before it.
        return (if (result and 1 != 0) currentValue + (result shr 1).inv() else currentValue + (result shr 1)) to index
    }

    /**
     * Decode encoded polyline.
     *
     * @param encodedString The entire encoded string.
     * @param withAltitude If altitude is encoded.
     * @return The decoded coordinates.
     */
    fun decode(encodedString: String, withAltitude: Boolean): List<Coordinate> {
        // A blank input gives no points rather than a decoding error.
        if (encodedString.isBlank()) return emptyList()

        var latitude = 0
        var longitude = 0
        var altitude = 0

        var index = 0
        val results = LinkedList<Coordinate>()
        try {
            while (index < encodedString.length) {
                val pairLat = this.decodeValue(latitude, encodedString, index)
                latitude = pairLat.first
                index += pairLat.second
                val pairLon = this.decodeValue(longitude, encodedString, index)
                longitude = pairLon.first
                index += pairLon.second
                // Altitude must match how the string was encoded. A wrong flag shifts every later
                // value and produces garbage, or throws at the end of the string.
                if (withAltitude) {
                    val pairAltitude = this.decodeValue(altitude, encodedString, index)
                    altitude = pairAltitude.first
                    index += pairAltitude.second
                }
                results.add(
                    Coordinate(
                        latitude / 1e5,
                        longitude / 1e5,
                        altitude / 1e2,
                        0.0f
                    )
                )
            }
        } catch (e: Exception) {
            throw PolylineDecoderException("Encoded polyline seems to be corrupted", e)
        }

        return results
    }

}
