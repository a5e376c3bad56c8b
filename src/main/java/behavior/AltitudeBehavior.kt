package behavior

import java.io.Serializable

/**
 * How a leg's altitude is chosen, stored as `fixed:<m>` or `recorded`.
 */
sealed class AltitudeBehavior : Serializable {

    data class FixedAltitude(val distance: Float) : AltitudeBehavior() {
        override fun toStringValue() = "$FIXED:$distance"
        override fun describe() = "fixed $distance m"
    }

    /** The altitude of each point, recorded or given by the itinerary, is played. */
    object AltitudeBehaviorRecorded : AltitudeBehavior() {
        /**
         * No colon, so key() returns the whole stored text.
         */
        override fun toStringValue() = RECORDED
        override fun describe() = "recorded"
    }

    abstract fun toStringValue(): String

    abstract fun describe(): String

    /** The kind of behaviour, as stored before its values. */
    fun key(): String = toStringValue().substringBefore(':')

    override fun toString() = toStringValue()

    companion object {
        private const val FIXED = "fixed"
        private const val RECORDED = "recorded"

        /**
         * Null for a null or unknown value.
         */
        fun fromString(value: String?): AltitudeBehavior? {
            val parts = value?.split(':') ?: return null
            return when {
                // Checked before the part count, so "recorded:5" is also read as recorded.
                parts[0] == RECORDED -> AltitudeBehaviorRecorded
                // "fixed:120.0" gives FixedAltitude(120.0); a missing or non-numeric value gives
                // null.
                parts[0] == FIXED && parts.size == 2 -> parts[1].toFloatOrNull()?.let { FixedAltitude(it) }
                else -> null
            }
        }
    }
}
