/*
 * Looks up an enum constant by its exact name, returning the default when none matches.
 */
package app.util

object EnumParser {
    fun <T: Enum<T>> parse(clazz: Class<T>, name: String, defaultValue: T): T {
        return try {
            java.lang.Enum.valueOf<T>(clazz, name)
        } catch (e: Exception) {
            defaultValue
        }
    }
}
