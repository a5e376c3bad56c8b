package behavior

import java.io.Serializable

/**
 * How a leg's speed is chosen, stored as `fixed:<km/h>` or `recorded`.
 */
sealed class SpeedBehavior : Serializable {

    /**
     * The speed is in km/h, stored as, for example, "fixed:30.0".
     */
    data class FixedSpeed(val speed: Float) : SpeedBehavior() {
        override fun toStringValue() = "$FIXED:$speed"
        override fun describe() = "fixed $speed km/h"
    }

    /** The speed of each recorded point is played. */
    object SpeedBehaviorRecorded : SpeedBehavior() {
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
        fun fromString(value: String?): SpeedBehavior? {
            val parts = value?.split(':') ?: return null
            return when {
                // Checked before the part count, so any text starting with "recorded:" also reads
                // as recorded.
                parts[0] == RECORDED -> SpeedBehaviorRecorded
                // A missing or non-numeric value gives null, not a default speed.
                parts[0] == FIXED && parts.size == 2 -> parts[1].toFloatOrNull()?.let { FixedSpeed(it) }
                else -> null
            }
        }
    }
}
