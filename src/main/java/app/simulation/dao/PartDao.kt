/*
 * Room data access for a simulation's parts, kept in order by their sort column. Lookups return
 * the parts in order, the last one, or the nearest part before or after a given sort, optionally
 * limited to one type. shiftSorts makes or closes room in that order, and insert stores a part and
 * writes its generated id back onto it.
 */
package app.simulation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import fr.weldavo.elverix.domain.simulation.Part

@Dao
abstract class PartDao {

    /**
     * The inserts are protected, and insert is the public entry point, which keeps the id on the
     * entity.
     */
    @Insert
    protected abstract fun insertAllParts(entities: Array<Part>): LongArray

    @Insert
    protected abstract fun insertPartList(entities: List<Part>): LongArray

    @Insert
    protected abstract fun insertPartAndGetId(entity: Part): Long

    @Update
    abstract fun update(entity: Part)

    abstract fun delete(entity: Part)

    /**
     * Sorting ascending means the list index follows the parts' order in the simulation.
     */
    @Query("SELECT * FROM part WHERE simulation_id = :simulationId ORDER BY sort")
    abstract fun findBySimulationId(simulationId: Long): List<Part>

    /** Parts sorted after the given sort. */
    @Query("SELECT * FROM Part p WHERE simulation_id = :simulationId AND p.sort > :sort ORDER BY sort ASC")
    abstract fun findFrom(simulationId: Long, sort: Int): List<Part>

    /**
     * Returns null when no part has that id.
     */
    @Query("SELECT * FROM part WHERE id = :id LIMIT 1")
    abstract fun findById(id: Long): Part?

    @Query("SELECT * FROM part WHERE simulation_id = :simulationId ORDER BY sort DESC LIMIT 1")
    abstract fun findLastPart(simulationId: Long): Part?

    @Query("SELECT * FROM Part p WHERE simulation_id = :simulationId AND p.sort > :sort ORDER BY sort ASC LIMIT 1")
    abstract fun findNext(simulationId: Long, sort: Int): Part?

    @Query("SELECT * FROM Part p WHERE simulation_id = :simulationId AND p.sort > :sort AND p.type = :type ORDER BY sort ASC LIMIT 1")
    abstract fun findNextOfType(simulationId: Long, sort: Int, type: Int): Part?

    @Query("SELECT * FROM Part p WHERE simulation_id = :simulationId AND p.sort < :sort ORDER BY sort DESC LIMIT 1")
    abstract fun findPrevious(simulationId: Long, sort: Int): Part?

    @Query("SELECT * FROM Part p WHERE simulation_id = :simulationId AND p.sort < :sort AND p.type = :type ORDER BY sort DESC LIMIT 1")
    abstract fun findPreviousOfType(simulationId: Long, sort: Int, type: Int): Part?

    /** Moves every part of the simulation at or after sort by shift positions. */
    @Query("UPDATE Part SET sort = sort + :shift WHERE simulation_id = :simulationId AND sort >= :sort")
    abstract fun shiftSorts(simulationId: Long, sort: Int, shift: Int)

    /**
     * Returns the same Part object, now carrying the row id from the insert.
     */
    fun insert(part: Part): Part {
        part.id = insertPartAndGetId(part)
        return part
    }
}
