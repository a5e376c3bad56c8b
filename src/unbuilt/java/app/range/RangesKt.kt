/*
 * Provides min/max and clamping helpers for Int and Long, plus builders for ranges and
 * progressions.
 */
package app.range

fun maxOf(a: Int, b: Int): Int {
    return if (a >= b) a else b
}

fun maxOf(a: Long, b: Long): Long {
    return if (a >= b) a else b
}

fun minOf(a: Int, b: Int): Int {
    return if (a <= b) a else b
}

fun minOf(a: Long, b: Long): Long {
    return if (a <= b) a else b
}

/**
 * The new step keeps the receiver's direction: for 10 downTo 1, a step of 3 becomes -3.
 */
infix fun IntProgression.step(step: Int): IntProgression {
    checkStepIsPositive(step > 0, step)
    return IntProgression.fromClosedRange(
        this.first,
        this.last,
        if (this.step > 0) step else -step)
}

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Reversed bounds throw; otherwise the value is clamped, so 5.coerceIn(0, 3) gives 3.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

fun Long.coerceIn(minimumValue: Long, maximumValue: Long): Long {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

infix fun Int.until(to: Int): IntRange {
    // This guard stops to - 1 from overflowing at Int.MIN_VALUE. Equal ends give an empty range,
    // so 3 until 3 builds IntRange(3, 2).
    if (to <= Int.MIN_VALUE) return IntRange.empty
    return IntRange(this, to - 1)
}

infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}
