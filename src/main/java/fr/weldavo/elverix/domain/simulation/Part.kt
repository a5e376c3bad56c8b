/*
 * Models one element of a simulation's route. A waypoint (type 0) holds a position, altitude and
 * pause. A leg (type 1) holds an itinerary mode, speed, accuracy and altitude behaviors, a
 * distance and an ordered list of points. Parts of a simulation are ordered by sort. addPoint and
 * setPoints stamp each point with the leg's id, while createLegWithPoints takes its list as given,
 * and a leg's duration is derived from its distance and speed behavior.
 */
package fr.weldavo.elverix.domain.simulation

import behavior.AccuracyBehavior
import behavior.AltitudeBehavior
import behavior.SpeedBehavior
import com.google.android.gms.maps.model.LatLng
import fr.weldavo.elverix.domain.BaseIdEntity
import fr.weldavo.elverix.domain.Details
import fr.weldavo.elverix.domain.ItineraryMode
import org.threeten.bp.Duration

data class Part(override var id: Long,

        var simulationId: Long,
        var type: Int,
        var sort: Int,

        var address: String? = null,

        var latitude: Double = 0.0,
        var longitude: Double = 0.0,
        var altitude: Double = 0.0,
        var pause: Int = 0,

        var distance: Long = -1,

        var itineraryMode: ItineraryMode = ItineraryMode.LINEAR,
        var speedBehavior: SpeedBehavior = SimulationConfig.defaultSpeedBehavior,
        var accuracyBehavior: AccuracyBehavior = SimulationConfig.defaultAccuracyBehavior,
        var altitudeBehavior: AltitudeBehavior = SimulationConfig.defaultAltitudeBehavior,

    val points: MutableList<Point> = mutableListOf()) : BaseIdEntity(), Details {

    /**
     * Zero ids and sort, and type 0, so a part built this way is a waypoint until its fields are
     * set.
     */
    constructor() : this(0, 0, 0, 0)

    companion object {
        const val TABLE_NAME = "Part"

        const val TYPE_WAYPOINT = 0
        const val TYPE_LEG = 1

        // Builds an unsaved waypoint (id 0) at the given position; altitude, pause and behaviors
        // keep their defaults.
        fun createWaypoint(simulationId: Long, sort: Int, latitude: Double, longitude: Double): Part {
            return Part(id = 0,
                    simulationId = simulationId,
                    type = Part.TYPE_WAYPOINT,
                    sort = sort,

                    latitude = latitude,
                    longitude = longitude)
        }

        // Builds an unsaved leg (id 0) with no points and a distance of -1.
        fun createLeg(simulationId: Long, sort: Int, legItineraryMode: ItineraryMode): Part {
            return Part(id = 0,
                    simulationId = simulationId,
                    type = Part.TYPE_LEG,
                    sort = sort,

                    itineraryMode = legItineraryMode)
        }

        // Uses the given list itself as the leg's points and leaves each point's legId unchanged,
        // unlike setPoints.
        fun createLegWithPoints(simulationId: Long, sort: Int, legItineraryMode: ItineraryMode, points: MutableList<Point>): Part {
            return Part(id = 0,
                    simulationId = simulationId,
                    type = Part.TYPE_LEG,
                    sort = sort,

                    itineraryMode = legItineraryMode,

                    points = points
            )
        }
    }


    /**
     * Stamps the point with this part's current id, so points added while id is still 0 carry
     * legId 0.
     */
    fun addPoint(point: Point) {
        point.legId = id
        points.add(point)
    }

    fun getDuration(): Duration {
        return Duration.ofSeconds(durationSeconds)
    }

    /**
     * Seconds needed to cover distance (in metres) under the speed behavior; it is recomputed on
     * every read, not stored.
     */
    val durationSeconds: Long get() {
        val speed = this.speedBehavior

        when (speed) {
            is SpeedBehavior.FixedSpeed -> {
                val speedKmph = speed.speed

                // A fixed speed of zero means no limit and gives 0. Otherwise metres are divided
                // by km/h: 5000 m at 50 km/h is 5 / 50 = 0.1 h, or 360 s, truncated toward zero by
                // toLong.
                val result = if (speedKmph == 0.0f) {
                    // Unlimited speed
                    0L
                } else {
                    val distanceKm = this.distance.toFloat() / 1000

                    val durationHours = distanceKm / speedKmph
                    (durationHours * 60 * 60).toLong()
                }

                return result
            }

            is SpeedBehavior.SpeedBehaviorRecorded -> {
                // Variable speed

                val averageSpeed = points.map { point -> point.speed }.average()
                val distanceKm = this.distance.toFloat() / 1000
                // Duration in seconds from distance and the mean point speed; 2000 m at an average
                // of 20 km/h gives 2 / 20 * 3600 = 360. With no points the average is NaN, which
                // toLong turns into 0; an average of zero counts as no speed limit, as above.
                val result = if (averageSpeed == 0.0) 0L else ((distanceKm / averageSpeed) * 60 * 60).toLong()

                return result
            }
        }
    }

    val isLeg: Boolean
        get() = this.type == Part.TYPE_LEG

    val isWaypoint: Boolean
        get() = this.type == Part.TYPE_WAYPOINT

    fun latLng(): LatLng {
        return LatLng(this.latitude, this.longitude)
    }

    /**
     * Replaces the points by adding them one by one through addPoint, so each one gets this part's
     * id as its legId.
     */
    fun setPoints(points: List<Point>) {
        this.points.clear()
        for (point in points) {
            addPoint(point)
        }
    }

    /**
     * Output depends on type: the leg form leaves out altitudeBehavior, and the waypoint form
     * leaves out latitude and longitude.
     */
    override fun toString(): String {
        when (this.type) {
            Part.TYPE_WAYPOINT -> {
                return "Waypoint{" +
                        "id=$id, " +
                        "order=$sort, " +
                        "pause=$pause, " +
                        "altitude=$altitude}"
            }

            Part.TYPE_LEG -> {
                return "Leg{" +
                        "id=$id, " +
                        "order=$sort, " +
                        "mode=${itineraryMode.name}, " +
                        "points=${points.size}, " +
                        "speedBehavior=${speedBehavior.describe()}, " +
                        "accuracyBehavior=${accuracyBehavior.describe()}, " +
                        "distance=$distance}"
            }

            else -> return "Part{id=$id, order=$sort, type=$type}"
        }
    }
}
