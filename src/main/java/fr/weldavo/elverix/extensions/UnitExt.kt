/*
 * Formats UnitOf lengths and speeds as localized text in metric or imperial units, with the unit
 * suffix taken from string resources. formatDistance and formatSpeed choose a formatter by
 * UnitSystem. Short distances are shown as whole metres or feet, and longer ones as kilometres or
 * miles. The meters and kmph properties build the input values from plain numbers.
 */
package fr.weldavo.elverix.extensions

import android.content.Context

import com.digidemic.unitof.UnitOf

import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.UnitSystem

fun UnitOf.Length.formatDistanceMetric(context: Context, digits: Int): String =
    when {
        // At 1000 m and above it switches to kilometres, so 1534 m at 1 digit gives "1.5" plus the
        // km suffix, while 850.6 m gives "851" plus the metre suffix.
        this.toMeters() >= 1e3 -> String.format(
            "%." + digits + "f",
            this.toMeters() / 1e3f
        ) + context.getString(R.string.distance_unit_kilometers)
        else -> String.format("%.0f", this.toMeters()) + context.getString(R.string.distance_unit_meters)
    }

/**
 * Metres per hour divided by 1000 gives km/h, e.g. 15000 m/h gives "15" at 0 digits.
 */
fun UnitOf.Speed.formatSpeedMetric(context: Context, digits: Int): String =
    String.format(
        "%." + digits + "f",
        this.toMetersPerHour() / 1e3f
    ) + context.getString(R.string.speed_unit_kmh)

fun UnitOf.Length.formatDistanceImperial(context: Context, digits: Int): String =
    when {
        // 5280 feet is one mile. Below that the distance stays in whole feet.
        this.toFeet() >= 5280.0 -> String.format(
            "%." + digits + "f",
            this.toFeet() / 5280f
        ) + context.getString(R.string.distance_unit_miles)
        else -> String.format("%.0f", this.toFeet()) + context.getString(R.string.distance_unit_feet)
    }

/**
 * Feet per hour divided by 5280 gives mph.
 */
fun UnitOf.Speed.formatSpeedImperial(context: Context, digits: Int): String =
    String.format(
        "%." + digits + "f",
        this.toFeetPerHour() / 5280f
    ) + context.getString(R.string.speed_unit_mph)

/**
 * With the default of 0 digits, distances from one kilometre or mile upward are rounded to whole
 * units.
 */
fun UnitOf.Length.formatDistance(context: Context, unitSystem: UnitSystem, digits: Int = 0): String =
    when (unitSystem) {
        UnitSystem.METRIC -> formatDistanceMetric(context, digits)
        UnitSystem.IMPERIAL -> formatDistanceImperial(context, digits)
    }

/**
 * Always in kilometres or miles, e.g. 1534 m at 2 digits gives "1.53 km" and 250 m "0.25 km".
 */
fun UnitOf.Length.formatLongDistance(context: Context, unitSystem: UnitSystem, digits: Int): String =
    when (unitSystem) {
        // Unlike formatDistance, there is no switch to small units, and the division is done in
        // Double.
        UnitSystem.METRIC -> String.format("%." + digits + "f", this.toMeters() / 1e3) +
            context.getString(R.string.distance_unit_kilometers)
        UnitSystem.IMPERIAL -> String.format("%." + digits + "f", this.toFeet() / 5280.0) +
            context.getString(R.string.distance_unit_miles)
    }

fun UnitOf.Speed.formatSpeed(context: Context, unitSystem: UnitSystem, digits: Int = 0): String =
    when (unitSystem) {
        UnitSystem.METRIC -> formatSpeedMetric(context, digits)
        UnitSystem.IMPERIAL -> formatSpeedImperial(context, digits)
    }

/**
 * Lets callers write 5.meters or 30.kmph. Any Number is widened to Double first.
 */
val Number.meters: UnitOf.Length
    get() = UnitOf.Length().fromMeters(this.toDouble())

val Number.kmph: UnitOf.Speed
    get() = UnitOf.Speed().fromKilometersPerHour(this.toDouble())
