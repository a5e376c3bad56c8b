/*
 * Orders values with nulls first. compareBy applies its selectors in turn and returns the first
 * non-zero result, so later selectors only break ties.
 */
package app.compare

fun <T : Comparable<T>?> compareNullable(a: T?, b: T?): Int {
    if (a === b) return 0 // null,null or same instance
    if (a == null) return -1 // null first
    if (b == null) return 1
    return a.compareTo(b) // both non-null
}

fun <T> compareBy(
    a: T,
    b: T,
    vararg selectors: (T) -> Comparable<Any?>?
): Int {
    // At least one selector is required; an empty call throws IllegalArgumentException.
    require(selectors.size > 0)
    return compareWithSelectors(a, b, selectors)
}

private fun <T> compareWithSelectors(
    a: T,
    b: T,
    selectors: Array<out (T) -> Comparable<Any?>?>
): Int {
    for (sel in selectors) {
        val ka = sel(a)
        val kb = sel(b)
        val c = compareNullable(ka, kb)
        if (c != 0) return c
    }
    return 0
}
