/*
 * Formats with a fixed decimal count and the locale's separator, for example "2,50".
 */
package text

import java.util.Locale

fun Double.formatDecimal(decimalNumber: Int, locale: Locale): String =
    String.format(locale, "%." + decimalNumber + "f", this)
