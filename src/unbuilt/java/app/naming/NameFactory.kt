/*
 * Builds NameWrapper values. @JvmStatic lets Java call NameFactory.of directly.
 */
package app.naming

object NameFactory {
    @JvmStatic
    fun of(name: String) = NameWrapper(name)
}
