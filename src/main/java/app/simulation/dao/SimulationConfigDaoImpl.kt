/*
 * Reads and writes SimulationConfig rows in the Room database, where each row holds the settings
 * of one simulation. Writes go through two adapters. Their bind methods fill the same eight
 * columns in the same order, and a shared TypeConverters instance turns the behaviors into text
 * and the provider type into an integer. Every write runs inside a write transaction through
 * performBlocking. The single read runs outside a transaction, finds columns by name and rebuilds
 * the entity with the reverse converters. It throws when a behavior column cannot be converted
 * back.
 */
package app.simulation.dao

import androidx.room.RoomDatabase
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking

import androidx.sqlite.SQLiteStatement

import fr.weldavo.elverix.domain.settings.ProviderType
import fr.weldavo.elverix.domain.simulation.SimulationConfig

import app.db.TypeConverters

import behavior.AccuracyBehavior
import behavior.AltitudeBehavior
import behavior.SpeedBehavior

import kotlin.reflect.KClass

/**
 * Uses the database passed in by its caller for every statement. Its only other state is the
 * converters and the three adapters, all built once at construction.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
class SimulationConfigDaoImpl(
    private val __db: RoomDatabase,
) : SimulationConfigDao() {
    /**
     * One converter instance is shared by both adapters and by the read path, so values written
     * and read go through the same mappings.
     */
    private val __converters = TypeConverters()

    /**
     * Inserts one row per entity and aborts on a constraint conflict instead of replacing the
     * existing row. The id goes into the first placeholder, where nullif turns 0 into NULL, so a
     * new entity with id 0 does not store 0 as its key.
     */
    private val __insertAdapterOfAnySimulationConfig: EntityInsertAdapter<SimulationConfig> =
        object : EntityInsertAdapter<SimulationConfig>() {
            protected override fun createQuery(): String =
                "INSERT OR ABORT INTO `SimulationConfig` (`id`,`simulation_id`,`speed_behavior`,`accuracy_behavior`,`altitude_behavior`,`loop`,`provider_type`,`ask_provider_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

            protected override fun bind(
                statement: SQLiteStatement,
                entity: SimulationConfig,
            ) {
                // Placeholder indexes follow the column list in createQuery: 1 id, 2
                // simulation_id, 3 to 5 the behaviors, 6 loop, 7 provider_type, 8
                // ask_provider_type.
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.simulationId)
                val _tmpSpeedBehavior: String? = __converters.speedBehaviorToString(entity.speedBehavior)
                // A converter may return null; the column then gets SQL NULL rather than text.
                if (_tmpSpeedBehavior == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpSpeedBehavior)
                }
                val _tmpAccuracyBehavior: String? = __converters.accuracyBehaviorToString(entity.accuracyBehavior)
                if (_tmpAccuracyBehavior == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpAccuracyBehavior)
                }
                val _tmpAltitudeBehavior: String? = __converters.altitudeBehaviorToString(entity.altitudeBehavior)
                if (_tmpAltitudeBehavior == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpAltitudeBehavior)
                }
                // Booleans are stored as integers: true binds 1 and false binds 0.
                val _tmp: Int = if (entity.loop) 1 else 0
                statement.bindLong(6, _tmp.toLong())
                // The provider type is stored as a nullable integer; when the converter returns
                // null, placeholder 7 gets NULL.
                val _tmpProviderType: Int? = __converters.providerTypeToInt(entity.providerType)
                if (_tmpProviderType == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, _tmpProviderType.toLong())
                }
                val _tmp_1: Int = if (entity.askProviderType) 1 else 0
                statement.bindLong(8, _tmp_1.toLong())
            }
        }

    // Created but not used by any query of this DAO
    private val __deleteAdapterOfAnySimulationConfig: EntityDeleteOrUpdateAdapter<SimulationConfig> =
        SimulationConfigDeleteAdapter()

    /**
     * Rewrites every column of the row whose id matches the entity's id and aborts on a constraint
     * conflict. The id column is set to its own value.
     */
    private val __updateAdapterOfAnySimulationConfig: EntityDeleteOrUpdateAdapter<SimulationConfig> =
        object : EntityDeleteOrUpdateAdapter<SimulationConfig>() {
            protected override fun createQuery(): String =
                "UPDATE OR ABORT `SimulationConfig` SET `id` = ?,`simulation_id` = ?,`speed_behavior` = ?,`accuracy_behavior` = ?,`altitude_behavior` = ?,`loop` = ?,`provider_type` = ?,`ask_provider_type` = ? WHERE `id` = ?"

            protected override fun bind(
                statement: SQLiteStatement,
                entity: SimulationConfig,
            ) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.simulationId)
                val _tmpSpeedBehavior: String? = __converters.speedBehaviorToString(entity.speedBehavior)
                if (_tmpSpeedBehavior == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpSpeedBehavior)
                }
                val _tmpAccuracyBehavior: String? = __converters.accuracyBehaviorToString(entity.accuracyBehavior)
                if (_tmpAccuracyBehavior == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpAccuracyBehavior)
                }
                val _tmpAltitudeBehavior: String? = __converters.altitudeBehaviorToString(entity.altitudeBehavior)
                if (_tmpAltitudeBehavior == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpAltitudeBehavior)
                }
                val _tmp: Int = if (entity.loop) 1 else 0
                statement.bindLong(6, _tmp.toLong())
                val _tmpProviderType: Int? = __converters.providerTypeToInt(entity.providerType)
                if (_tmpProviderType == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, _tmpProviderType.toLong())
                }
                val _tmp_1: Int = if (entity.askProviderType) 1 else 0
                statement.bindLong(8, _tmp_1.toLong())
                // The ninth placeholder is the WHERE id. It takes the same id as placeholder 1, so
                // this adapter never changes a row's key.
                statement.bindLong(9, entity.id)
            }
        }

    /**
     * Inserts the whole list inside one write transaction and returns the new row ids in list
     * order. An aborted insert throws, so the caller gets no partial array.
     */
    protected override fun insertAll(entities: List<SimulationConfig>): LongArray =
        performBlocking(__db, false, true) { _connection ->
            val _result: LongArray =
                __insertAdapterOfAnySimulationConfig.insertAndReturnIdsArray(
                    _connection,
                    entities,
                )
            _result
        }

    /**
     * Same transaction and result as the list overload, with the entities passed as a vararg
     * array.
     */
    protected override fun insertAll(vararg entities: SimulationConfig): LongArray =
        performBlocking(__db, false, true) { _connection ->
            val _result: LongArray =
                __insertAdapterOfAnySimulationConfig.insertAndReturnIdsArray(
                    _connection,
                    entities,
                )
            _result
        }

    /**
     * Runs a read-only query outside a transaction. Returns the first row for the simulation id,
     * or null when none matches; if several rows share that id, LIMIT 1 picks one with no defined
     * order.
     */
    public override fun findBySimulationId(simulationId: Long): SimulationConfig? {
        // The lowercase table name still matches SimulationConfig, because SQLite table names are
        // case-insensitive.
        val _sql: String = "SELECT * FROM simulationconfig WHERE simulation_id = ? LIMIT 1"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, simulationId)
                // Columns are found by name, so the column order of SELECT * does not matter; a
                // missing column throws.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfSimulationId: Int = getColumnIndexOrThrow(_stmt, "simulation_id")
                val _columnIndexOfSpeedBehavior: Int = getColumnIndexOrThrow(_stmt, "speed_behavior")
                val _columnIndexOfAccuracyBehavior: Int = getColumnIndexOrThrow(_stmt, "accuracy_behavior")
                val _columnIndexOfAltitudeBehavior: Int = getColumnIndexOrThrow(_stmt, "altitude_behavior")
                val _columnIndexOfLoop: Int = getColumnIndexOrThrow(_stmt, "loop")
                val _columnIndexOfProviderType: Int = getColumnIndexOrThrow(_stmt, "provider_type")
                val _columnIndexOfAskProviderType: Int = getColumnIndexOrThrow(_stmt, "ask_provider_type")
                val _result: SimulationConfig?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpSimulationId: Long
                    _tmpSimulationId = _stmt.getLong(_columnIndexOfSimulationId)
                    val _tmpSpeedBehavior: SpeedBehavior
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfSpeedBehavior)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfSpeedBehavior)
                    }
                    // A NULL column reaches the converter as null. If the converter yields null,
                    // error throws an IllegalStateException and no entity is built.
                    val _tmp_1: SpeedBehavior? = __converters.toSpeedBehavior(_tmp)
                    if (_tmp_1 == null) {
                        error("Expected NON-NULL 'fr.weldavo.elverix.domain.SpeedBehavior', but it was NULL.")
                    } else {
                        _tmpSpeedBehavior = _tmp_1
                    }
                    val _tmpAccuracyBehavior: AccuracyBehavior
                    val _tmp_2: String?
                    if (_stmt.isNull(_columnIndexOfAccuracyBehavior)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfAccuracyBehavior)
                    }
                    val _tmp_3: AccuracyBehavior? = __converters.toAccuracyBehavior(_tmp_2)
                    if (_tmp_3 == null) {
                        error("Expected NON-NULL 'fr.weldavo.elverix.domain.AccuracyBehavior', but it was NULL.")
                    } else {
                        _tmpAccuracyBehavior = _tmp_3
                    }
                    val _tmpAltitudeBehavior: AltitudeBehavior
                    val _tmp_4: String?
                    if (_stmt.isNull(_columnIndexOfAltitudeBehavior)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getText(_columnIndexOfAltitudeBehavior)
                    }
                    val _tmp_5: AltitudeBehavior? = __converters.toAltitudeBehavior(_tmp_4)
                    if (_tmp_5 == null) {
                        error("Expected NON-NULL 'fr.weldavo.elverix.domain.AltitudeBehavior', but it was NULL.")
                    } else {
                        _tmpAltitudeBehavior = _tmp_5
                    }
                    val _tmpLoop: Boolean
                    val _tmp_6: Int
                    // Any non-zero stored value reads as true: 1 and 2 both give true, and only 0
                    // gives false.
                    _tmp_6 = _stmt.getLong(_columnIndexOfLoop).toInt()
                    _tmpLoop = _tmp_6 != 0
                    val _tmpProviderType: ProviderType?
                    val _tmp_7: Int?
                    if (_stmt.isNull(_columnIndexOfProviderType)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getLong(_columnIndexOfProviderType).toInt()
                    }
                    // Unlike the behaviors, a null provider type is accepted and kept on the
                    // entity as null.
                    _tmpProviderType = __converters.toProviderType(_tmp_7)
                    val _tmpAskProviderType: Boolean
                    val _tmp_8: Int
                    _tmp_8 = _stmt.getLong(_columnIndexOfAskProviderType).toInt()
                    _tmpAskProviderType = _tmp_8 != 0
                    _result =
                        SimulationConfig().also {
                            it.id = _tmpId
                            it.simulationId = _tmpSimulationId
                            it.speedBehavior = _tmpSpeedBehavior
                            it.accuracyBehavior = _tmpAccuracyBehavior
                            it.altitudeBehavior = _tmpAltitudeBehavior
                            it.loop = _tmpLoop
                            it.providerType = _tmpProviderType
                            it.askProviderType = _tmpAskProviderType
                        }
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closing in finally releases the statement even when a converter check throws.
                _stmt.close()
            }
        }
    }

    /**
     * Inserts one entity in a write transaction and returns the id of the new row.
     */
    protected override fun insertOne(entity: SimulationConfig): Long =
        performBlocking(__db, false, true) { _connection ->
            val _result: Long = __insertAdapterOfAnySimulationConfig.insertAndReturnId(_connection, entity)
            _result
        }

    /**
     * Runs the update in a write transaction. The count of changed rows is dropped, so an entity
     * whose id matches no row leaves the table unchanged and raises no error.
     */
    public override fun updateOne(entity: SimulationConfig): Unit =
        performBlocking(__db, false, true) { _connection ->
            __updateAdapterOfAnySimulationConfig.handle(_connection, entity)
        }

    public companion object {
        /**
         * Returns no classes, because this DAO creates its own TypeConverters in __converters.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
