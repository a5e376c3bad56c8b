package util

object ArrayUtils {

    val EMPTY_OBJECTS: Array<Any?> = emptyArray()
    val EMPTY_INTS: IntArray = IntArray(0)
    val EMPTY_LONGS: LongArray = LongArray(0)

    /**
     * Returns the smallest value of the form 2^n - 12 (n in 4..31) that is at least [needed],
     * or [needed] itself when none is large enough.
     */
    fun idealByteArraySize(needed: Int): Int {
        // Example: needed = 30 returns 52 (64 - 12); needed = 5 returns 20 (32 - 12), since 16 -
        // 12 = 4 is too small.
        for (i in 4..31) {
            if (needed <= (1 shl i) - 12) return (1 shl i) - 12
        }
        return needed
    }

    /**
     * Returns the ideal element count for an array of 4-byte elements holding at least [need] items.
     */
    fun idealIntArraySize(need: Int): Int = idealByteArraySize(need * 4) / 4

    /**
     * Returns the ideal element count for an array of 8-byte elements holding at least [need] items.
     */
    fun idealObjectArraySize(need: Int): Int = idealByteArraySize(need * 8) / 8

    /**
     * Performs a binarySearch in an [IntArray].
     */
    fun binarySearchInt(array: IntArray, size: Int, value: Int): Int {
        // Binary search
        var lo = 0
        // Only the first size elements are searched, and they must be sorted ascending.
        var hi = size - 1
        while (lo <= hi) {
            // ushr keeps the midpoint correct even when lo + hi overflows Int.
            val mid = (lo + hi).ushr(1)
            val midVal = array[mid]
            when {
                midVal < value -> lo = mid + 1
                midVal > value -> hi = mid - 1
                else -> return mid // value found
            }
        }
        // Returns -(insertion point) - 1, always negative; for example 5 in [1, 3, 7] gives -3,
        // and inv() of that gives 2.
        return lo.inv() // value not present
    }

    /**
     * Performs a binarySearch in an [LongArray].
     */
    fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
        // Binary search
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            val mid = (lo + hi).ushr(1)
            val midVal = array[mid]
            when {
                midVal < value -> lo = mid + 1
                midVal > value -> hi = mid - 1
                else -> return mid // value found
            }
        }
        return lo.inv() // value not present
    }

    fun equal(a: Any?, b: Any?): Boolean = a == b
}
