/*
 * Rejects blank strings and accepts any string java.net.URI can parse.
 */
package app.util

import java.net.URI

object UriValidator {
    fun isValidUri(str: String): Boolean {
        if (str.isBlank()) return false
        return try {
            URI.create(str)
            true
        } catch (e: Exception) {
            false
        }
    }
}
