/*
 * Keeps a latitude/longitude bounding box that grows to enclose points or other bounds. A new or
 * cleared bound starts inverted, with minimums at 100000 and maximums at -100000. It therefore
 * contains no point, and the first expand sets all four edges from its input. expand and clear
 * change this instance and return it for chaining.
 */
package fr.weldavo.elverix.domain

import fr.weldavo.elverix.domain.simulation.Point

import java.io.Serializable

/**
 * Bound object displays the area we are working on
 *
 */
data class Bound(
    var minLatitude: Double = INIT_MIN_VALUE ,
    var minLongitude: Double = INIT_MIN_VALUE ,
    var maxLatitude: Double = INIT_MAX_VALUE,
    var maxLongitude: Double = INIT_MAX_VALUE) : Serializable {


    companion object {
        private const val INIT_MAX_VALUE = -100000.00
        private const val INIT_MIN_VALUE = 100000.00
    }


    fun clear(): Bound {
        minLongitude =
            INIT_MIN_VALUE
        minLatitude =
            INIT_MIN_VALUE
        maxLongitude =
            INIT_MAX_VALUE
        maxLatitude =
            INIT_MAX_VALUE
        return this
    }

    /**
     * Verify points is contained in the bound
     */
    fun contains(point: Point): Boolean {
        // Edges are inclusive: with latitudes from 10 to 20, a point at latitude 20 is contained.
        return this.minLatitude <= point.latitude && point.latitude <= this.maxLatitude &&
                this.minLongitude <= point.longitude && point.longitude <= this.maxLongitude
    }

    /**
     * Expand bound with information from given point
     *
     * @return this (chainable)
     */
    fun expand(point: Point): Bound {
        // Each edge is checked on its own, so from the initial bound, point (45, 5) sets both
        // latitude edges to 45 and both longitude edges to 5.
        if (point.latitude < this.minLatitude) {
            this.minLatitude = point.latitude
        }
        if (point.latitude > this.maxLatitude) {
            this.maxLatitude = point.latitude
        }
        if (point.longitude < this.minLongitude) {
            this.minLongitude = point.longitude
        }
        if (point.longitude > this.maxLongitude) {
            this.maxLongitude = point.longitude
        }
        return this
    }

    fun expand(bound: Bound): Bound {
        // Expanding by a bound that is still empty changes nothing, because its minimums are
        // higher and its maximums lower than any real edge.
        if (bound.minLatitude < this.minLatitude) {
            this.minLatitude = bound.minLatitude
        }
        if (bound.maxLatitude > this.maxLatitude) {
            this.maxLatitude = bound.maxLatitude
        }
        if (bound.minLongitude < this.minLongitude) {
            this.minLongitude = bound.minLongitude
        }
        if (bound.maxLongitude > this.maxLongitude) {
            this.maxLongitude = bound.maxLongitude
        }
        return this
    }
}
