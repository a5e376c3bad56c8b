package fr.weldavo.elverix.domain

import com.digidemic.unitof.UnitOf

/**
 * User preferred unit system related to speed and distance.
 */
enum class UnitSystem {

    /**
     * Most of the world uses the International System of Units, a metric system in which the standard
     * unit of speed is kilometers per hour (km/h) and distances are measured in kilometers or meters.
     */
    METRIC,

    /**
     * The United States, Myanmar, and Liberia primarily use the U.S. customary system, in which speed is measured in
     * miles per hour (mi/h or mph) and distances in miles or feets.
     */
    IMPERIAL;

    /**
     * The input unit depends on this system: METRIC reads meters, IMPERIAL reads feet. For
     * example, 1000 is 1000 m under METRIC but 304.8 m under IMPERIAL.
     */
    fun distanceUnit(metersOrFeet: Number): UnitOf.Length = when (this) {
        METRIC -> UnitOf.Length().fromMeters(metersOrFeet.toDouble())
        IMPERIAL -> UnitOf.Length().fromFeet(metersOrFeet.toDouble())
    }

    /**
     * Inverse of distanceUnit for the same system, so distanceValue(distanceUnit(x)) gives back x
     * up to rounding.
     */
    fun distanceValue(distance: UnitOf.Length): Double = when (this) {
        METRIC -> distance.toMeters()
        IMPERIAL -> distance.toFeet()
    }

    /**
     * Input is km/h for METRIC and mph for IMPERIAL. For example, 100 mph is about 160.9 km/h.
     */
    fun speedUnit(value: Number): UnitOf.Speed = when (this) {
        METRIC -> UnitOf.Speed().fromKilometersPerHour(value.toDouble())
        IMPERIAL -> UnitOf.Speed().fromMilesPerHour(value.toDouble())
    }

    fun speedValue(speed: UnitOf.Speed): Double = when (this) {
        METRIC -> speed.toKilometersPerHour()
        IMPERIAL -> speed.toMilesPerHour()
    }
}
