/*
 * Integer helpers for listing divisors and picking the value nearest a target.
 */
package fr.weldavo.elverix.core.utils

import kotlin.math.abs

object NumberUtils {
    /**
     * For 12 this yields 1, 2, 3, 4, 6, then 12; for 1 the range is empty, so only 1 is produced.
     */
    fun factorsOf(value: Int): Sequence<Int> =
        (1..(value / 2)).asSequence()
            .filter { value % it == 0 }
            .plus(value)

    fun findClosest(values: Sequence<Int>, target: Int): Int? {
        val i = values.iterator()
        var closest = if (i.hasNext()) i.next() else null
        while (i.hasNext()) {
            val other = i.next()
            // Strict comparison keeps the earlier value on ties; an empty sequence returns null.
            if (abs(target - closest!!) > abs(target - other)) closest = other
        }
        return closest
    }
}
