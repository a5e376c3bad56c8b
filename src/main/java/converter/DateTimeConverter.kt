package converter

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Stores dates as ISO local date-time text, the form the migrations write.
 */
class DateTimeConverter {

    fun fromDateTime(dateTime: LocalDateTime?): String? = dateTime?.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

    /**
     * Also accepts text with an offset or zone, which is dropped; malformed text throws.
     */
    fun toDateTime(text: String?): LocalDateTime? = text?.let { LocalDateTime.parse(it, DateTimeFormatter.ISO_DATE_TIME) }
}
