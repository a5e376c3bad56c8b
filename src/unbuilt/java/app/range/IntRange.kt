package app.range

/**
 * An inclusive Int range with step 1 built on IntProgression. Every empty range, where first
 * exceeds last, equals every other empty range.
 */
class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {

    val start: Int? get() = first

    val endInclusive: Int? get() = last

    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            return isEmpty() && other.isEmpty() || first == other.first && last == other.last
        }
        return false
    }

    public override fun hashCode(): Int {
        // Gives -1 for every empty range so that it agrees with equals. For example, 2..5 hashes
        // to 31 * 2 + 5 = 67.
        return if (isEmpty()) -1 else (31 * first + last)
    }

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val empty: IntRange = IntRange(1, 0)
    }
}
