/*
 * Maps `Simulation` objects to rows of the `Simulation` table and back, on top of Room's
 * connection API. Writes go through three adapters, each holding one SQL statement and binding an
 * entity's fields to its parameters. The generic `BaseIdEntity` overrides cast to `Simulation` and
 * hand off to typed methods, which run the adapter inside `performBlocking` as a write
 * transaction. Reads prepare a statement, map each row to a new `Simulation` by column index, and
 * close the statement in a `finally`. Both directions share one `DateTimeConverter`, which stores
 * the two date fields as text.
 */
package app.simulation.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery
import converter.DateTimeConverter
import fr.weldavo.elverix.domain.BaseIdEntity
import fr.weldavo.elverix.domain.simulation.Simulation
import kotlin.reflect.KClass

class SimulationDaoImpl(
    private val database: RoomDatabase
) : SimulationDao() {

    /**
     * The `nullif(?, 0)` turns an id of 0 into NULL, so the table can assign the key. For example,
     * id 0 inserts NULL, while id 5 inserts 5. With `OR ABORT`, a constraint conflict stops the
     * statement and surfaces as an exception.
     */
    private val insertAdapter = object : EntityInsertAdapter<Simulation>() {
        override fun createQuery(): String {
            return "INSERT OR ABORT INTO `Simulation` (`id`,`name`,`creation_date`,`update_date`,`play_counter`,`favorite`,`total_distance`) VALUES (nullif(?, 0),?,?,?,?,?,?)"
        }

        override fun bind(statement: SQLiteStatement, entity: Simulation) {
            bindSimulation(statement, entity)
        }

        private fun bindSimulation(statement: SQLiteStatement, entity: Simulation) {
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.name)
            // A date the converter turns into null is stored as SQL NULL rather than as text.
            val creationDateRaw = dateConverter.fromDateTime(entity.creationDate)
            if (creationDateRaw == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, creationDateRaw)
            }
            val updateDateRaw = dateConverter.fromDateTime(entity.updateDate)
            if (updateDateRaw == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, updateDateRaw)
            }
            // `playCounter` is widened from Int. `favorite` is stored as 1 or 0.
            statement.bindLong(5, entity.playCounter.toLong())
            statement.bindLong(6, if (entity.favorite) 1L else 0L)
            statement.bindLong(7, entity.totalDistance)
        }
    }

    private val deleteAdapter = SimulationDeleteAdapter()

    private val updateAdapter = object : EntityDeleteOrUpdateAdapter<Simulation>() {
        override fun createQuery(): String {
            // The `id` column is rewritten too, but parameters 1 and 8 get the same value, so the
            // key never changes. If no row has that id, nothing is updated.
            return "UPDATE OR ABORT `Simulation` SET `id` = ?,`name` = ?,`creation_date` = ?,`update_date` = ?,`play_counter` = ?,`favorite` = ?,`total_distance` = ? WHERE `id` = ?"
        }

        override fun bind(statement: SQLiteStatement, entity: Simulation) {
            bindUpdate(statement, entity)
        }

        private fun bindUpdate(statement: SQLiteStatement, entity: Simulation) {
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.name)
            val creationDateRaw = dateConverter.fromDateTime(entity.creationDate)
            if (creationDateRaw == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, creationDateRaw)
            }
            val updateDateRaw = dateConverter.fromDateTime(entity.updateDate)
            if (updateDateRaw == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, updateDateRaw)
            }
            statement.bindLong(5, entity.playCounter.toLong())
            statement.bindLong(6, if (entity.favorite) 1L else 0L)
            statement.bindLong(7, entity.totalDistance)
            // Parameter 8 is the WHERE key, which matches the row to update by the entity's
            // current id.
            statement.bindLong(8, entity.id)
        }
    }

    /**
     * Declared after the adapters, but they only read it inside `bind`, which runs after
     * construction, so it is always set by then.
     */
    private val dateConverter = DateTimeConverter()

    /**
     * A `BaseIdEntity` that is not a `Simulation` throws `ClassCastException` before any database
     * work.
     */
    override fun insertAndReturnId(entity: BaseIdEntity): Long {
        return insertSingle(entity as Simulation)
    }

    override fun delete(entity: BaseIdEntity) {
        deleteSimulation(entity as Simulation)
    }

    override fun update(entity: BaseIdEntity) {
        updateSimulation(entity as Simulation)
    }

    override fun insertArray(entities: Array<BaseIdEntity>): LongArray {
        // Each element is cast as it is copied; a non-Simulation element throws ClassCastException.
        return insertAll(Array(entities.size) { entities[it] as Simulation })
    }

    /**
     * The caller's SQL and arguments are copied into a `RoomRawQuery`. The query runs read-only,
     * without a transaction. Rows go through `readSimulation`, so the projection may leave out
     * columns.
     */
    override fun rawQuery(supportSQLiteQuery: SupportSQLiteQuery): List<Simulation> {
        val query = RoomSQLiteQuery.copyFrom(supportSQLiteQuery).toRoomRawQuery()
        val sql = query.sql
        return performBlocking(database, true, false) { connection ->
            queryList(sql, query, this, connection)
        }
    }

    /**
     * Returns simulations that no `SimulationConfig` row references. `queryAllSimulations` needs
     * all seven columns, so `s.*` must supply `total_distance`.
     */
    override fun getInvalidSimulations(): List<Simulation> {
        return performBlocking(database, true, false) { connection ->
            queryAllSimulations(
                "SELECT s.* FROM simulation s WHERE s.id NOT IN (SELECT simulation_id FROM SimulationConfig)",
                this,
                connection
            )
        }
    }

    /**
     * `total_distance` here is the sum of `distance` over this simulation's `Part` rows whose type
     * is 1. For example, parts of type 1 with 120 and 80 give 200. Parts of other types are not
     * counted. Returns null when no row has the id.
     */
    override fun findById(id: Long): Simulation? {
        return performBlocking(database, true, false) { connection ->
            queryById(
                "SELECT s.*, (SELECT SUM(p.distance) FROM Part p WHERE p.simulation_id = s.id AND p.type = 1) AS total_distance FROM simulation s WHERE s.id = ? LIMIT 1",
                id,
                this,
                connection
            )
        }
    }

    /**
     * Like the other write paths, this runs non-read-only with `inTransaction` true. A failure
     * part way through rolls back the rows already inserted.
     */
    protected override fun insertList(entities: List<BaseIdEntity>): LongArray {
        return performBlocking(database, false, true) { connection ->
            insertListInTransaction(this, entities, connection)
        }
    }

    protected fun insertAll(entities: Array<Simulation>): LongArray {
        return performBlocking(database, false, true) { connection ->
            insertAllInTransaction(this, entities, connection)
        }
    }

    /**
     * Returns the id of the inserted row, which is the one the table assigned when the entity's id
     * was 0.
     */
    protected fun insertSingle(entity: Simulation): Long {
        return performBlocking(database, false, true) { connection ->
            insertInTransaction(this, entity, connection)
        }
    }

    fun deleteSimulation(entity: Simulation) {
        performBlocking(database, false, true) { connection ->
            deleteInTransaction(this, entity, connection)
        }
    }

    fun updateSimulation(entity: Simulation) {
        performBlocking(database, false, true) { connection ->
            updateInTransaction(this, entity, connection)
        }
    }

    // Reads a row of a raw query; columns absent from the result are left untouched.
    private fun readSimulation(statement: SQLiteStatement): Simulation {
        // `getColumnIndex` yields -1 for a column the query did not select. Each field below is
        // set only when its index is not -1.
        val columnId = getColumnIndex(statement, "id")
        val columnName = getColumnIndex(statement, "name")
        val columnCreation = getColumnIndex(statement, "creation_date")
        val columnUpdate = getColumnIndex(statement, "update_date")
        val columnPlays = getColumnIndex(statement, "play_counter")
        val columnFavorite = getColumnIndex(statement, "favorite")
        val columnTotal = getColumnIndex(statement, "total_distance")
        return Simulation().apply {
            if (columnId != -1) {
                id = statement.getLong(columnId)
            }
            if (columnName != -1) {
                name = statement.getText(columnName)
            }
            if (columnCreation != -1) {
                val creationText = if (statement.isNull(columnCreation)) {
                    null
                } else {
                    statement.getText(columnCreation)
                }
                // The creation date is mandatory. A NULL column, or text the converter cannot turn
                // into a date, throws instead of leaving the field empty.
                creationDate = dateConverter.toDateTime(creationText)
                    ?: throw IllegalStateException("Expected NON-NULL 'org.threeten.bp.LocalDateTime', but it was NULL.")
            }
            if (columnUpdate != -1) {
                val updateText = if (statement.isNull(columnUpdate)) {
                    null
                } else {
                    statement.getText(columnUpdate)
                }
                // The update date may be null, so a NULL column leaves `updateDate` null.
                updateDate = dateConverter.toDateTime(updateText)
            }
            if (columnPlays != -1) {
                // `toInt` keeps only the low 32 bits of the stored value.
                playCounter = statement.getLong(columnPlays).toInt()
            }
            if (columnFavorite != -1) {
                // Any non-zero value reads as true. For example, 2 gives true and 0 gives false.
                favorite = statement.getLong(columnFavorite).toInt() != 0
            }
            if (columnTotal != -1) {
                totalDistance = statement.getLong(columnTotal)
            }
        }
    }

    /**
     * Only the id is bound, so the other fields of the passed entity play no part in which row is
     * deleted.
     */
    private class SimulationDeleteAdapter : EntityDeleteOrUpdateAdapter<Simulation>() {
        override fun createQuery(): String {
            return "DELETE FROM `Simulation` WHERE `id` = ?"
        }

        override fun bind(statement: SQLiteStatement, entity: Simulation) {
            bindDelete(statement, entity)
        }

        private fun bindDelete(statement: SQLiteStatement, entity: Simulation) {
            statement.bindLong(1, entity.id)
        }
    }

    companion object {
        /**
         * The dao declares no extra type converters to be supplied from outside.
         * `DateTimeConverter` is created directly in the class.
         */
        fun getRequiredConverters(): List<KClass<*>> = kotlin.collections.emptyList()

        fun emptyList(): List<Simulation> {
            // The call is qualified because, inside this companion, a bare `emptyList()` would
            // resolve to this member and call itself.
            return kotlin.collections.emptyList()
        }

        private fun insertInTransaction(dao: SimulationDaoImpl, simulation: Simulation, connection: SQLiteConnection): Long {
            return dao.insertAdapter.insertAndReturnId(connection, simulation)
        }

        private fun queryList(sql: String, query: RoomRawQuery, dao: SimulationDaoImpl, connection: SQLiteConnection): List<Simulation> {
            // The statement is closed in `finally`, so it is released even when binding or row
            // mapping throws.
            val statement = connection.prepare(sql)
            try {
                // Binds the raw query's own arguments to the freshly prepared statement before the
                // first step.
                query.getBindingFunction().invoke(statement)
                val results = mutableListOf<Simulation>()
                while (statement.step()) {
                    results.add(dao.readSimulation(statement))
                }
                return results
            } finally {
                statement.close()
            }
        }

        /**
         * Unlike `readSimulation`, a missing column throws here up front. The seven indices are
         * looked up once and reused for every row.
         */
        private fun queryAllSimulations(sql: String, dao: SimulationDaoImpl, connection: SQLiteConnection): List<Simulation> {
            val statement = connection.prepare(sql)
            try {
                val columnId = getColumnIndexOrThrow(statement, "id")
                val columnName = getColumnIndexOrThrow(statement, "name")
                val columnCreation = getColumnIndexOrThrow(statement, "creation_date")
                val columnUpdate = getColumnIndexOrThrow(statement, "update_date")
                val columnPlays = getColumnIndexOrThrow(statement, "play_counter")
                val columnFavorite = getColumnIndexOrThrow(statement, "favorite")
                val columnTotal = getColumnIndexOrThrow(statement, "total_distance")
                val results = mutableListOf<Simulation>()
                while (statement.step()) {
                    val item = Simulation().apply {
                        id = statement.getLong(columnId)
                        name = statement.getText(columnName)
                        val creationText = if (statement.isNull(columnCreation)) {
                            null
                        } else {
                            statement.getText(columnCreation)
                        }
                        // Same rule as in `readSimulation`: a row without a usable creation date
                        // stops the whole query with an exception.
                        creationDate = dao.dateConverter.toDateTime(creationText)
                            ?: throw IllegalStateException("Expected NON-NULL 'org.threeten.bp.LocalDateTime', but it was NULL.")
                        val updateText = if (statement.isNull(columnUpdate)) {
                            null
                        } else {
                            statement.getText(columnUpdate)
                        }
                        updateDate = dao.dateConverter.toDateTime(updateText)
                        playCounter = statement.getLong(columnPlays).toInt()
                        favorite = statement.getLong(columnFavorite).toInt() != 0
                        totalDistance = statement.getLong(columnTotal)
                    }
                    results.add(item)
                }
                return results
            } finally {
                statement.close()
            }
        }

        private fun queryById(sql: String, id: Long, dao: SimulationDaoImpl, connection: SQLiteConnection): Simulation? {
            val statement = connection.prepare(sql)
            try {
                // The id goes to the single `?` placeholder in the statement. Column indices come
                // from the prepared statement, so binding first does not affect them.
                statement.bindLong(1, id)
                val columnId = getColumnIndexOrThrow(statement, "id")
                val columnName = getColumnIndexOrThrow(statement, "name")
                val columnCreation = getColumnIndexOrThrow(statement, "creation_date")
                val columnUpdate = getColumnIndexOrThrow(statement, "update_date")
                val columnPlays = getColumnIndexOrThrow(statement, "play_counter")
                val columnFavorite = getColumnIndexOrThrow(statement, "favorite")
                val columnTotal = getColumnIndexOrThrow(statement, "total_distance")
                // Steps only once, so at most the first row is read. An empty result gives null.
                return if (statement.step()) {
                    Simulation().apply {
                        this.id = statement.getLong(columnId)
                        name = statement.getText(columnName)
                        val creationText = if (statement.isNull(columnCreation)) {
                            null
                        } else {
                            statement.getText(columnCreation)
                        }
                        creationDate = dao.dateConverter.toDateTime(creationText)
                            ?: throw IllegalStateException("Expected NON-NULL 'org.threeten.bp.LocalDateTime', but it was NULL.")
                        val updateText = if (statement.isNull(columnUpdate)) {
                            null
                        } else {
                            statement.getText(columnUpdate)
                        }
                        updateDate = dao.dateConverter.toDateTime(updateText)
                        this.playCounter = statement.getLong(columnPlays).toInt()
                        this.favorite = statement.getLong(columnFavorite).toInt() != 0
                        totalDistance = statement.getLong(columnTotal)
                    }
                } else {
                    null
                }
            } finally {
                statement.close()
            }
        }

        private fun updateInTransaction(dao: SimulationDaoImpl, simulation: Simulation, connection: SQLiteConnection) {
            // `handle` returns the number of rows affected, which this method drops, so updating a
            // missing id passes silently.
            dao.updateAdapter.handle(connection, simulation)
        }

        private fun deleteInTransaction(dao: SimulationDaoImpl, simulation: Simulation, connection: SQLiteConnection) {
            // Deleting an id that has no row changes nothing and raises no error.
            dao.deleteAdapter.handle(connection, simulation)
        }

        private fun insertAllInTransaction(
            dao: SimulationDaoImpl,
            simulations: Array<Simulation>,
            connection: SQLiteConnection
        ): LongArray {
            // Returns one id per array element, in the same order.
            return dao.insertAdapter.insertAndReturnIdsArray(connection, simulations)
        }

        private fun insertListInTransaction(
            dao: SimulationDaoImpl,
            entities: List<BaseIdEntity>,
            connection: SQLiteConnection
        ): LongArray {
            // The cast checks no elements at run time. A non-`Simulation` element fails only when
            // the adapter binds it, and the transaction then rolls back the earlier rows.
            @Suppress("UNCHECKED_CAST")
            return dao.insertAdapter.insertAndReturnIdsArray(connection, entities as List<Simulation>)
        }
    }
}
