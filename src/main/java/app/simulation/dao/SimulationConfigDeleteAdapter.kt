/*
 * Supplies the DELETE statement and its binding for removing a SimulationConfig row by id. bind
 * forwards to bindDelete, which fills the single placeholder, so only the entity's id matters.
 */
package app.simulation.dao

import androidx.room.EntityDeleteOrUpdateAdapter

import androidx.sqlite.SQLiteStatement

import fr.weldavo.elverix.domain.simulation.SimulationConfig

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
class SimulationConfigDeleteAdapter : EntityDeleteOrUpdateAdapter<SimulationConfig>() {
    protected override fun createQuery(): String =
        "DELETE FROM `SimulationConfig` WHERE `id` = ?"

    protected override fun bind(
        statement: SQLiteStatement,
        entity: SimulationConfig,
    ) {
        bindDelete(statement, entity)
    }

    private fun bindDelete(
        statement: SQLiteStatement,
        entity: SimulationConfig,
    ) {
        statement.bindLong(1, entity.id)
    }
}
