package behavior

import java.io.Serializable

/**
 * How a leg's accuracy is chosen, stored as `fixed:<m>` or `random:<from>:<to>`.
 */
sealed class AccuracyBehavior : Serializable {

    /**
     * Stored as, for example, "fixed:5.0", the distance as Float text.
     */
    data class FixedAccuracy(val distance: Float) : AccuracyBehavior() {
        override fun toStringValue() = "$FIXED:$distance"
        override fun describe() = "fixed $distance m"
    }

    /** A random accuracy between from and to, in metres. */
    data class AccuracyRange(val from: Float, val to: Float) : AccuracyBehavior() {
        override fun toStringValue() = "$RANDOM:$from:$to"
        override fun describe() = "random $from to $to m"
    }

    abstract fun toStringValue(): String

    abstract fun describe(): String

    /** The kind of behaviour, as stored before its values. */
    fun key(): String = toStringValue().substringBefore(':')

    /**
     * toString is the stored form, so string templates write it.
     */
    override fun toString() = toStringValue()

    companion object {
        private const val FIXED = "fixed"
        private const val RANDOM = "random"

        /**
         * Null for a null or unknown value.
         */
        fun fromString(value: String?): AccuracyBehavior? {
            // split always yields at least one part, so parts[0] exists.
            val parts = value?.split(':') ?: return null
            return when {
                // "fixed:5.0" gives FixedAccuracy(5.0); "fixed:x" or "fixed:1:2" give null.
                parts[0] == FIXED && parts.size == 2 -> parts[1].toFloatOrNull()?.let { FixedAccuracy(it) }
                // "random:1.0:3.0" gives AccuracyRange(1.0, 3.0); from is not required to be below
                // to.
                parts[0] == RANDOM && parts.size == 3 -> {
                    val from = parts[1].toFloatOrNull()
                    val to = parts[2].toFloatOrNull()
                    if (from != null && to != null) AccuracyRange(from, to) else null
                }
                else -> null
            }
        }
    }
}
