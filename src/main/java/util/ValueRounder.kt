package util

import kotlin.math.roundToInt

/**
 * Rounds picker values to whole units, halves away from zero: 2.5 gives 3 and 2.4 gives 2.
 */
object ValueRounder {

    /**
     * NaN throws IllegalArgumentException. Values beyond the Int range clamp to Int.MAX_VALUE or
     * Int.MIN_VALUE.
     */
    fun round(value: Double): Int = value.roundToInt()

    fun roundFloat(value: Float): Int = value.roundToInt()

    /** The whole value as a Float, for sliders. */
    fun roundDouble(value: Double): Float = value.roundToInt().toFloat()
}
