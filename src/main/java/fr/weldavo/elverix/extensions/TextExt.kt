/*
 * String helpers for number formatting, placeholder substitution, ISO date-time parsing and blank
 * trimming.
 */
package fr.weldavo.elverix.extensions

import app.logging.Logger

import java.text.DecimalFormat

import kotlin.math.max

import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.temporal.ChronoField

fun formatDecimal(value: Float, digits: Int): String {
    // At least one fraction digit is allowed, and trailing zeros are dropped, so 3.14159 with
    // digits 2 gives "3.14", and 3.0 gives "3".
    val format = DecimalFormat("#." + "#".repeat(max(1, digits)))
    return format.format(value)
}

// Date and time separated by a space or 'T', optional offset defaulting to UTC
private val isoDateTimeFormatter = DateTimeFormatterBuilder()
    .append(DateTimeFormatter.ISO_LOCAL_DATE)
    .appendPattern("[ ]['T']")
    .append(DateTimeFormatter.ISO_LOCAL_TIME)
    .appendPattern("[X]")
    .parseDefaulting(ChronoField.OFFSET_SECONDS, 0)
    .toFormatter()

fun String.replacePlaceholders(map: Map<String, Any>, ignoreCase: Boolean = false): String {
    // Replacements run in the map's iteration order on the running result, so a later key can
    // match text inserted by an earlier value.
    return map.entries.fold(this) { v, (k, r) -> v.replace(k, r.toString(), ignoreCase) }
}

/**
 * Returns null instead of throwing on bad input and logs it verbosely. With the default formatter,
 * "2024-01-02 10:00" parses as UTC.
 */
fun String.parseDateTime(formatter: DateTimeFormatter = isoDateTimeFormatter): OffsetDateTime? {
    return try {
        OffsetDateTime.parse(this, formatter)
    } catch (e: Exception) {
        Logger.verbose("Couldn't parse datetime %s", this)
        null
    }
}

/**
 * Whitespace-only or empty input becomes null.
 */
fun String.trimToNull() = trim().ifBlank { null }
