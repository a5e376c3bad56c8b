// Stand-in for the UnitOf conversion library (not served here): the lengths and speeds the app converts.
package com.digidemic.unitof

object UnitOf {
    private const val METERS_PER_FOOT = 0.3048
    private const val METERS_PER_MILE = 1609.344
    private const val SECONDS_PER_HOUR = 3600.0

    /** Holds a length in metres; each from* call replaces it and returns this. */
    class Length {
        private var meters = 0.0

        fun fromMeters(value: Double): Length = apply { meters = value }
        fun fromFeet(value: Double): Length = apply { meters = value * METERS_PER_FOOT }

        fun toMeters(): Double = meters
        fun toFeet(): Double = meters / METERS_PER_FOOT
    }

    /** Holds a speed in metres per second; each from* call replaces it and returns this. */
    class Speed {
        private var metersPerSecond = 0.0

        fun fromMetersPerSecond(value: Double): Speed = apply { metersPerSecond = value }
        fun fromKilometersPerHour(value: Double): Speed = apply { metersPerSecond = value * 1000.0 / SECONDS_PER_HOUR }
        fun fromMilesPerHour(value: Double): Speed = apply { metersPerSecond = value * METERS_PER_MILE / SECONDS_PER_HOUR }

        fun toMetersPerSecond(): Double = metersPerSecond
        fun toMetersPerHour(): Double = metersPerSecond * SECONDS_PER_HOUR
        fun toKilometersPerHour(): Double = metersPerSecond * SECONDS_PER_HOUR / 1000.0
        fun toFeetPerHour(): Double = metersPerSecond * SECONDS_PER_HOUR / METERS_PER_FOOT
        fun toMilesPerHour(): Double = metersPerSecond * SECONDS_PER_HOUR / METERS_PER_MILE
    }
}
