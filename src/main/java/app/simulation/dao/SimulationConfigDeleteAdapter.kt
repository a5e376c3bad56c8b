package app.simulation.dao

import androidx.room.g_2

import c1.e_2

import fr.weldavo.elverix.domain.simulation.SimulationConfig

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
class SimulationConfigDeleteAdapter : g_2<SimulationConfig>() {
    /**
     * Only the id is used to match, so the other fields of the entity have no effect on which row
     * is deleted.
     */
    protected override fun b(): String =
        "DELETE FROM `SimulationConfig` WHERE `id` = ?"

    protected override fun a(
        statement: e_2,
        entity: SimulationConfig,
    ) {
        bind(statement, entity)
    }

    private fun bind(
        statement: e_2,
        entity: SimulationConfig,
    ) {
        statement.k(1, entity.id)
    }
}
