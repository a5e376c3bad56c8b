/*
 * Room access to a simulation's config: lookups read at most one row per simulation, and insert
 * writes the generated id back onto the config it stores.
 */
package app.simulation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import fr.weldavo.elverix.domain.simulation.SimulationConfig

@Dao
abstract class SimulationConfigDao {

    /**
     * The inserts are protected, so callers go through insert and the config keeps its id.
     */
    @Insert
    protected abstract fun insertAll(entities: List<SimulationConfig>): LongArray

    @Insert
    protected abstract fun insertAll(vararg entities: SimulationConfig): LongArray

    @Insert
    protected abstract fun insertOne(entity: SimulationConfig): Long

    /**
     * LIMIT 1 returns a single config even if several rows share the simulation id, and null when
     * there are none.
     */
    @Query("SELECT * FROM SimulationConfig WHERE simulation_id = :simulationId LIMIT 1")
    abstract fun findBySimulationId(simulationId: Long): SimulationConfig?

    @Update
    abstract fun updateOne(entity: SimulationConfig)

    fun insert(config: SimulationConfig): SimulationConfig {
        config.id = insertOne(config)
        return config
    }
}
