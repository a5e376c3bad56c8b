package app.util

import kotlin.math.abs

object DivisorFinder {

    /**
     * Returns the divisors of the given [dividend] up to its half, followed by [dividend] itself.
     */
    fun getDivisors(dividend: Int): Sequence<Int> {
        // For 12: 1, 2, 3, 4, 6, then 12; for 1, 0 or negatives only the dividend itself.
        return (1..(dividend / 2))
            .asSequence()
            .filter { dividend % it == 0 }
            .plus(dividend)
    }

    /**
     * Returns the value closest to [target] among the provided [values], the first one on a tie.
     * Returns null if [values] is empty.
     */
    fun findClosest(values: Sequence<Int>, target: Int): Int? {
        return values.minByOrNull { abs(target - it) }
    }
}
