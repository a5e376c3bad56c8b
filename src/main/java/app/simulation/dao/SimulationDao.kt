package app.simulation.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction

import androidx.sqlite.db.SupportSQLiteQuery

import fr.weldavo.elverix.domain.simulation.Simulation

import db.BaseDao

/**
 * Data Access Object for [Simulation] records.
 *
 * This DAO allows retrieval of a single simulation or a list of all simulations.
 * It extends [BaseDao].
 */
@Dao
abstract class SimulationDao : BaseDao<Simulation>() {
    /**
     * Retrieves the simulations that have no configuration.
     */
    @Transaction
    @Query("SELECT s.* FROM simulation s WHERE s.id NOT IN (SELECT simulation_id FROM SimulationConfig)")
    abstract fun getInvalidSimulations(): List<Simulation>

    /**
     * Retrieves a specific simulation by its ID.
     *
     * @param id The unique identifier of the simulation.
     * @return A [Simulation] object if found, or `null` if no simulation matches the ID.
     */
    @Transaction
    @Query("SELECT * from Simulation where id = :id")
    abstract fun findById(id: Long): Simulation?

    /**
     * Executes a raw query to retrieve a list of simulations.
     */
    @RawQuery
    abstract fun rawQuery(query: SupportSQLiteQuery): List<Simulation>

    /**
     * The companion object is empty but still declared, so code can refer to
     * SimulationDao.Companion.
     */
    companion object
}
