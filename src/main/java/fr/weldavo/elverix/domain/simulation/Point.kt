/*
 * Stores one recorded sample of a leg: position, altitude, speed in km/h and accuracy, ordered by
 * sort. legId links the sample to its Part, and toCoordinate passes on everything except accuracy,
 * id and ordering.
 */
package fr.weldavo.elverix.domain.simulation

import fr.weldavo.elverix.domain.BaseIdEntity
import fr.weldavo.elverix.domain.Coordinate

data class Point(override var id: Long,

        var legId: Long,
        var sort: Int,
        var latitude: Double,
        var longitude: Double,
        var altitude: Double = 0.0,

        /**
         * In km/h
         */
        var speed: Float = 0f,

        var accuracy: Float = 0f

) : BaseIdEntity() {

    constructor() : this(0, 0, 0, 0.0, 0.0)

    companion object {
        const val TABLE_NAME = "Point"
    }

    fun toCoordinate(): Coordinate {
        return Coordinate(latitude, longitude, altitude, speed)
    }
}
