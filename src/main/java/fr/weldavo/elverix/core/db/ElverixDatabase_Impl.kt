/*
 * Backs the ElverixDatabase abstraction with a concrete SQLite schema of five tables (Simulation,
 * SimulationConfig, Part, Point and SearchHistory) and exposes five DAOs, each built on its first
 * request and reused afterwards. The open delegate carries schema version 12 and an identity hash.
 * It creates the tables on a fresh file, turns on foreign keys on every open, and compares each
 * table's live layout with the expected one. The invalidation tracker is given the same five table
 * names so that changes to them can be reported to observers. Changing a table means editing the
 * CREATE statement, its validation block and the tracker list together.
 */
package fr.weldavo.elverix.core.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import search.SearchHistoryDao
import search.SearchHistoryDaoImpl
import app.simulation.dao.PartDao
import app.simulation.dao.PartDaoImpl
import app.simulation.dao.PointDao
import app.simulation.dao.PointDaoImpl
import app.simulation.dao.SimulationConfigDao
import app.simulation.dao.SimulationConfigDaoImpl
import app.simulation.dao.SimulationDao
import app.simulation.dao.SimulationDaoImpl
import kotlin.reflect.KClass

/**
 * Every abstract accessor of ElverixDatabase is answered here from a cached instance. Construction
 * itself builds no DAO, so a DAO costs nothing until it is first asked for.
 */
public class ElverixDatabase_Impl : ElverixDatabase() {
  /**
   * Kotlin's default lazy mode is synchronized: if two threads ask at once, only one
   * SimulationDaoImpl is built and both receive it. The four lazy fields below behave the same
   * way.
   */
  private val simulationDao: Lazy<SimulationDao> = lazy {
    SimulationDaoImpl(this)
  }

  private val simulationConfigDao: Lazy<SimulationConfigDao> = lazy {
    SimulationConfigDaoImpl(this)
  }

  private val partDao: Lazy<PartDao> = lazy {
    PartDaoImpl(this)
  }

  private val pointDao: Lazy<PointDao> = lazy {
    PointDaoImpl(this)
  }

  private val searchHistoryDao: Lazy<SearchHistoryDao> = lazy {
    SearchHistoryDaoImpl(this)
  }

  /**
   * Pairs each DAO interface with the converter classes its implementation reports needing, so the
   * database knows which converters every DAO relies on.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
      mapOf(
          SimulationDao::class to SimulationDaoImpl.getRequiredConverters(),
          SimulationConfigDao::class to SimulationConfigDaoImpl.getRequiredConverters(),
          PartDao::class to PartDaoImpl.getRequiredConverters(),
          PointDao::class to PointDaoImpl.getRequiredConverters(),
          SearchHistoryDao::class to SearchHistoryDaoImpl.getRequiredConverters(),
  )

  /**
   * Returns an empty list whatever specs are passed in, so no automatic migration is ever produced
   * from them.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>):
      List<Migration> = mutableListOf()

  /**
   * Each of these five accessors returns the same DAO on every call, creating it during the first
   * call.
   */
  public override fun simulationDao(): SimulationDao = simulationDao.value

  public override fun simulationConfigDao(): SimulationConfigDao = simulationConfigDao.value

  public override fun partDao(): PartDao = partDao.value

  public override fun pointDao(): PointDao = pointDao.value

  public override fun searchHistoryDao(): SearchHistoryDao = searchHistoryDao.value

  /**
   * No shadow tables and no views are declared, so both maps stay empty. The five names passed
   * after them are the tables whose changes the tracker watches. A table missing from this list
   * would not notify observers when it is written.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val shadowTablesMap = mutableMapOf<String, String>()
    val viewTables = mutableMapOf<String, Set<String>>()
    return InvalidationTracker(this, shadowTablesMap, viewTables, "Simulation", "SimulationConfig",
        "Part", "Point", "SearchHistory")
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version. The second is the identity hash, which
    // createAllTables also writes into room_master_table so later opens can compare the file
    // against this layout.
    val _openDelegate = object : RoomOpenDelegate(12, "57f8dcdc5d81b40ed165632e2cc892df",
        "6ad272143399ac3eab24245315291949") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS lets this run without error when some tables are already present. Types
        // and nullability here must match the TableInfo built in onValidateSchema, or the next
        // open fails validation. For example, update_date is TEXT without NOT NULL here and
        // notNull false there.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Simulation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `creation_date` TEXT NOT NULL, `update_date` TEXT, `play_counter` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `total_distance` INTEGER NOT NULL)")
        // ON DELETE CASCADE removes a simulation's config rows when the Simulation row is deleted,
        // but only while foreign_keys is on, which onOpen ensures.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `SimulationConfig` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `simulation_id` INTEGER NOT NULL, `speed_behavior` TEXT NOT NULL, `accuracy_behavior` TEXT NOT NULL, `altitude_behavior` TEXT NOT NULL, `loop` INTEGER NOT NULL, `provider_type` INTEGER, `ask_provider_type` INTEGER NOT NULL, FOREIGN KEY(`simulation_id`) REFERENCES `Simulation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_simulationConfig_simulation_id` ON `SimulationConfig` (`simulation_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Part` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `simulation_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `address` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `pause` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `itinerary_mode` INTEGER NOT NULL, `speed_behavior` TEXT NOT NULL, `accuracy_behavior` TEXT NOT NULL, `altitude_behavior` TEXT NOT NULL, FOREIGN KEY(`simulation_id`) REFERENCES `Simulation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The composite index on (simulation_id, sort) serves lookups of one simulation's parts
        // and can also hand them back already ordered by sort.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_part_simulation_id` ON `Part` (`simulation_id`, `sort`)")
        // Deleting a Simulation removes its Parts, and each removed Part removes its Points, so
        // one delete clears the whole chain. ON UPDATE CASCADE also carries a changed Part id into
        // the part_id of its Points.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Point` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `part_id` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `speed` REAL NOT NULL, `accuracy` REAL NOT NULL, FOREIGN KEY(`part_id`) REFERENCES `Part`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_point_part_id` ON `Point` (`part_id`, `sort`)")
        // SearchHistory has no foreign key and no index, so its rows are independent of every
        // simulation table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `SearchHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `term` TEXT NOT NULL, `address` TEXT, `creation_date` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL)")
        // room_master_table holds the identity hash checked on later opens. INSERT OR REPLACE with
        // a fixed id keeps it to a single row, overwriting rather than duplicating when this runs
        // again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '57f8dcdc5d81b40ed165632e2cc892df')")
      }

      // Only the five entity tables are dropped, and room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `Simulation`")
        connection.execSQL("DROP TABLE IF EXISTS `SimulationConfig`")
        connection.execSQL("DROP TABLE IF EXISTS `Part`")
        connection.execSQL("DROP TABLE IF EXISTS `Point`")
        connection.execSQL("DROP TABLE IF EXISTS `SearchHistory`")
      }

      // No extra statements run after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Before any migration step runs, full-text-search sync triggers are removed from the
      // connection.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No extra statements run once migrations finish.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table, reads the live one with TableInfo.read, and
      // compares the two in the order Simulation, SimulationConfig, Part, Point, SearchHistory.
      // The first mismatch returns a failed result whose message shows the expected layout, then
      // the found one, and no later table is checked. Success with a null message is returned only
      // when all five match.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsSimulation = mutableMapOf<String, TableInfo.Column>()
        // Column arguments are name, SQL type, not-null flag, primary key position, default value
        // and origin. Here id has position 1, while every other column of this table has 0 and so
        // is not part of the key.
        _columnsSimulation.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSimulation.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSimulation.put("creation_date", TableInfo.Column("creation_date", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // update_date is the only nullable column of Simulation, matching its CREATE statement.
        _columnsSimulation.put("update_date", TableInfo.Column("update_date", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimulation.put("play_counter", TableInfo.Column("play_counter", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimulation.put("favorite", TableInfo.Column("favorite", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSimulation.put("total_distance", TableInfo.Column("total_distance", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSimulation = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesSimulation = mutableSetOf<TableInfo.Index>()
        // Simulation has empty foreign key and index sets, matching its CREATE statement, which
        // declares neither.
        val _infoSimulation = TableInfo("Simulation", _columnsSimulation, _foreignKeysSimulation,
            _indicesSimulation)
        val _existingSimulation = TableInfo.read(connection, "Simulation")
        // Any difference in columns, keys or indices makes the two infos unequal, and opening
        // stops here.
        if (!_infoSimulation.equals(_existingSimulation)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |Simulation(fr.weldavo.elverix.domain.simulation.Simulation).
              | Expected:
              |""".trimMargin() + _infoSimulation + """
              |
              | Found:
              |""".trimMargin() + _existingSimulation)
        }
        val _columnsSimulationConfig = mutableMapOf<String, TableInfo.Column>()
        _columnsSimulationConfig.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSimulationConfig.put("simulation_id", TableInfo.Column("simulation_id", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimulationConfig.put("speed_behavior", TableInfo.Column("speed_behavior", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimulationConfig.put("accuracy_behavior", TableInfo.Column("accuracy_behavior",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimulationConfig.put("altitude_behavior", TableInfo.Column("altitude_behavior",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimulationConfig.put("loop", TableInfo.Column("loop", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // provider_type may hold null, while ask_provider_type beside it is required.
        _columnsSimulationConfig.put("provider_type", TableInfo.Column("provider_type", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimulationConfig.put("ask_provider_type", TableInfo.Column("ask_provider_type",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSimulationConfig = mutableSetOf<TableInfo.ForeignKey>()
        // ForeignKey arguments are referenced table, on-delete action, on-update action, local
        // columns and referenced columns. So this is CASCADE on delete and NO ACTION on update, as
        // in the CREATE statement.
        _foreignKeysSimulationConfig.add(TableInfo.ForeignKey("Simulation", "CASCADE", "NO ACTION",
            listOf("simulation_id"), listOf("id")))
        val _indicesSimulationConfig = mutableSetOf<TableInfo.Index>()
        // Index arguments are name, unique flag, columns and sort orders. The flag is false, so
        // several configs may share one simulation_id.
        _indicesSimulationConfig.add(TableInfo.Index("idx_simulationConfig_simulation_id", false,
            listOf("simulation_id"), listOf("ASC")))
        val _infoSimulationConfig = TableInfo("SimulationConfig", _columnsSimulationConfig,
            _foreignKeysSimulationConfig, _indicesSimulationConfig)
        val _existingSimulationConfig = TableInfo.read(connection, "SimulationConfig")
        if (!_infoSimulationConfig.equals(_existingSimulationConfig)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |SimulationConfig(fr.weldavo.elverix.domain.simulation.SimulationConfig).
              | Expected:
              |""".trimMargin() + _infoSimulationConfig + """
              |
              | Found:
              |""".trimMargin() + _existingSimulationConfig)
        }
        // Part carries the same three behavior text columns as SimulationConfig, together with its
        // own position, distance and mode columns.
        val _columnsPart = mutableMapOf<String, TableInfo.Column>()
        _columnsPart.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("simulation_id", TableInfo.Column("simulation_id", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("type", TableInfo.Column("type", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("sort", TableInfo.Column("sort", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("address", TableInfo.Column("address", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("altitude", TableInfo.Column("altitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("pause", TableInfo.Column("pause", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("distance", TableInfo.Column("distance", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("itinerary_mode", TableInfo.Column("itinerary_mode", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("speed_behavior", TableInfo.Column("speed_behavior", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("accuracy_behavior", TableInfo.Column("accuracy_behavior", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPart.put("altitude_behavior", TableInfo.Column("altitude_behavior", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPart = mutableSetOf<TableInfo.ForeignKey>()
        // This key has the same actions as the one on SimulationConfig: cascade on delete, no
        // action on update.
        _foreignKeysPart.add(TableInfo.ForeignKey("Simulation", "CASCADE", "NO ACTION",
            listOf("simulation_id"), listOf("id")))
        val _indicesPart = mutableSetOf<TableInfo.Index>()
        // The order list holds one entry per indexed column: two columns, two ASC entries.
        _indicesPart.add(TableInfo.Index("idx_part_simulation_id", false,
            listOf("simulation_id", "sort"), listOf("ASC", "ASC")))
        val _infoPart = TableInfo("Part", _columnsPart, _foreignKeysPart, _indicesPart)
        val _existingPart = TableInfo.read(connection, "Part")
        if (!_infoPart.equals(_existingPart)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |Part(fr.weldavo.elverix.domain.simulation.Part).
              | Expected:
              |""".trimMargin() + _infoPart + """
              |
              | Found:
              |""".trimMargin() + _existingPart)
        }
        // Point stores its own coordinates, speed and accuracy, and refers to its Part through
        // part_id.
        val _columnsPoint = mutableMapOf<String, TableInfo.Column>()
        _columnsPoint.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPoint.put("part_id", TableInfo.Column("part_id", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPoint.put("sort", TableInfo.Column("sort", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPoint.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPoint.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPoint.put("altitude", TableInfo.Column("altitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPoint.put("speed", TableInfo.Column("speed", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPoint.put("accuracy", TableInfo.Column("accuracy", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPoint = mutableSetOf<TableInfo.ForeignKey>()
        // Unlike the two keys pointing at Simulation, this one also cascades on update, matching
        // the Point CREATE statement.
        _foreignKeysPoint.add(TableInfo.ForeignKey("Part", "CASCADE", "CASCADE",
            listOf("part_id"), listOf("id")))
        val _indicesPoint = mutableSetOf<TableInfo.Index>()
        // The Point index follows the same shape as the Part index: parent id first, then sort,
        // both ascending.
        _indicesPoint.add(TableInfo.Index("idx_point_part_id", false, listOf("part_id", "sort"),
            listOf("ASC", "ASC")))
        val _infoPoint = TableInfo("Point", _columnsPoint, _foreignKeysPoint, _indicesPoint)
        val _existingPoint = TableInfo.read(connection, "Point")
        if (!_infoPoint.equals(_existingPoint)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |Point(fr.weldavo.elverix.domain.simulation.Point).
              | Expected:
              |""".trimMargin() + _infoPoint + """
              |
              | Found:
              |""".trimMargin() + _existingPoint)
        }
        // SearchHistory is checked last, and its address column is the only nullable one.
        val _columnsSearchHistory = mutableMapOf<String, TableInfo.Column>()
        _columnsSearchHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("term", TableInfo.Column("term", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("address", TableInfo.Column("address", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("creation_date", TableInfo.Column("creation_date", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSearchHistory = mutableSetOf<TableInfo.ForeignKey>()
        // Both sets stay empty, since SearchHistory declares neither keys nor indices.
        val _indicesSearchHistory = mutableSetOf<TableInfo.Index>()
        val _infoSearchHistory = TableInfo("SearchHistory", _columnsSearchHistory,
            _foreignKeysSearchHistory, _indicesSearchHistory)
        val _existingSearchHistory = TableInfo.read(connection, "SearchHistory")
        if (!_infoSearchHistory.equals(_existingSearchHistory)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |SearchHistory(fr.weldavo.elverix.domain.search.SearchHistory).
              | Expected:
              |""".trimMargin() + _infoSearchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingSearchHistory)
        }
        // Reached only after all five tables matched their expected layout.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No auto-migration spec class is required, so the set is returned empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }
}
