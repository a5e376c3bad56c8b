/*
 * A mutable persisted simulation record that keeps an ordered list of parts and derives views from
 * them. Parts flagged as legs carry points and a duration, and parts flagged as waypoints carry a
 * pause. The sequence properties are rebuilt lazily on every access rather than cached. The
 * neighbour lookups scan the list in stored order, so they assume the parts are kept in ascending
 * sort order.
 */
package fr.weldavo.elverix.domain.simulation

import fr.weldavo.elverix.domain.BaseIdEntity
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

data class Simulation(
    override var id: Long,

    var name: String,

    var creationDate: LocalDateTime,

    var updateDate: LocalDateTime? = null,

    var playCounter: Int = 0,

    var favorite: Boolean = false,

    var totalDistance: Long = 0,

    var config : SimulationConfig? = null,

    var parts: MutableList<Part> = mutableListOf(),
) : BaseIdEntity() {

    companion object {
        const val TABLE_NAME                = "Simulation"
        const val COLUMN_NAME               = "name"
        const val COLUMN_CREATION_DATE      = "creation_date"
        const val COLUMN_UPDATE_DATE        = "update_date"
        const val COLUMN_PLAY_COUNTER       = "play_counter"
        const val COLUMN_FAVORITE           = "favorite"
        const val COLUMN_TOTAL_DISTANCE     = "total_distance"
    }

    constructor() : this(
        id = 0,
        name = "",
        creationDate = LocalDateTime.now()
    )

    // -------------------------------------------------------------------------------------------
    // helper methods
    // -------------------------------------------------------------------------------------------


    fun addPart(part: Part): Part {
        // The part takes whatever id the simulation has now, so a simulation still at id 0 from
        // the no-arg constructor passes 0 on.
        part.simulationId = this.id
        parts.add(part)
        return part
    }

    val legs : Sequence<Part> get() = parts.asSequence().filter { it.isLeg }

    val allPoints: Sequence<Point> get() = legs.flatMap { it.points.asSequence() }

    val waypoints: Sequence<Part> get() = parts.asSequence().filter { it.isWaypoint }

    /**
     * A part that is both a waypoint and a leg counts only its pause, because when takes the first
     * match. For example, a 30 s waypoint and a 120 s leg give 150 s.
     */
    fun getDuration(): Duration =
        parts.fold(0L) {sum, part ->
            when {
                part.isWaypoint -> sum + part.pause
                part.isLeg -> sum + part.durationSeconds
                else -> sum
            }
        }.let { Duration.ofSeconds(it) }

    /**
     * Skips trailing legs with no points; null when no leg has any.
     */
    val lastPoint : Point? get() = parts.lastOrNull { it.isLeg && it.points.isNotEmpty() }?.points?.last()

    /**
     * Returns the first later-sorted part in list order, which is the true next part only if the
     * list is sorted by sort.
     */
    fun getNextPart(part: Part) : Part? = parts.firstOrNull { it.sort > part.sort }

    fun getPreviousPart(part: Part) : Part? = parts.lastOrNull { it.sort < part.sort }

    fun hasPoints() : Boolean = legs.any { it.points.isNotEmpty() }
}
