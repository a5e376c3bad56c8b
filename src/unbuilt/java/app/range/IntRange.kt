package app.range

class IntRange(start: Int, endInclusive: Int) : d8.a_2(start, endInclusive, 1) {

    val start: Int? get() = b()

    val endInclusive: Int? get() = c()

    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            // All empty ranges compare equal whatever their bounds. This matches the shared hash
            // of -1.
            return isEmpty() && other.isEmpty() || b() == other.b() && c() == other.c()
        }
        return false
    }

    public override fun hashCode(): Int {
        return if (isEmpty()) -1 else (31 * b() + c())
    }

    /**
     * A range is empty when start exceeds end, e.g. 1..0.
     */
    override fun isEmpty(): Boolean = b() > c()

    override fun toString(): String = "${b()}..${c()}"

    companion object {
        /** An empty range of values of type Int. */
        val empty: IntRange = IntRange(1, 0)
    }
}
