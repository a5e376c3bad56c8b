/*
 * Stores, reads, reorders and removes Part rows of a SQLite database through Room, mapping every
 * column of the Part table to and from the mutable fields of a Part object. Writes go through
 * three statement adapters built once in init: an insert adapter shared by the three insert
 * methods, an update adapter and a delete adapter, each run by performBlocking inside a writing
 * transaction. Reads prepare their own SELECT, bind arguments in placeholder order, resolve every
 * column index once, then copy each row into a fresh Part. During that copy the itinerary mode
 * integer and the three behavior texts are turned back into objects through one shared
 * TypeConverters instance. Parts of one simulation are ordered by their sort value, which the
 * neighbor queries walk in either direction and shiftSorts moves in bulk.
 */
package app.simulation.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import behavior.AccuracyBehavior
import behavior.AltitudeBehavior
import behavior.SpeedBehavior
import app.db.TypeConverters
import fr.weldavo.elverix.domain.simulation.Part
import kotlin.reflect.KClass

/**
 * Concrete PartDao that keeps no cache of its own: each call gets a connection from the given
 * RoomDatabase through performBlocking and returns plain objects, so two calls can see different
 * data if a write happens between them.
 */
public class PartDaoImpl(
  __db: RoomDatabase,
) : PartDao() {
  /**
   * Source of every connection; each method passes it to performBlocking together with two flags,
   * the first marking the work read-only and the second asking for a transaction.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insertAllParts, insertPartList and insertPartAndGetId, so any change to its column
   * list or binding order affects all three at once.
   */
  private val __insertAdapterOfPart: EntityInsertAdapter<Part>

  /**
   * Deletes by id alone and ignores every other field; see PartDeleteAdapter.
   */
  private val __deleteAdapterOfPart: EntityDeleteOrUpdateAdapter<Part>

  /**
   * Writes every column of a Part over the row that has the same id.
   */
  private val __updateAdapterOfPart: EntityDeleteOrUpdateAdapter<Part>

  /**
   * One converter instance serves both write adapters and all eight reads, so the integer and text
   * forms written for the itinerary mode and the behaviors are read back by the same object.
   */
  private val converters: TypeConverters = TypeConverters()

  /**
   * Builds the adapters once per DAO instance; they hold only SQL text and binding code and
   * receive the connection on each call, so nothing here touches the database yet.
   */
  init {
    // The constructor parameter and the property share a name, so this. is needed to pick the
    // property.
    this.__db = __db
    // Insert adapter whose bind fills fourteen placeholders in the same order as the column list
    // written in createQuery.
    this.__insertAdapterOfPart = object : EntityInsertAdapter<Part>() {
      // nullif(?, 0) turns an id of 0 into NULL, so a Part whose id is 0 is inserted without a key
      // of its own, while any other id is written as given; if the row breaks a constraint, such
      // as a duplicate key, OR ABORT fails the statement and the insert call throws.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `Part` (`id`,`simulation_id`,`type`,`sort`,`address`,`latitude`,`longitude`,`altitude`,`pause`,`distance`,`itinerary_mode`,`speed_behavior`,`accuracy_behavior`,`altitude_behavior`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 14 must match the column order in createQuery; latitude goes to 6 because
      // it is the sixth name listed, and moving one column in the SQL without moving its bind
      // shifts values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: Part) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.simulationId)
        // type and sort are Int in Part but are bound as 64-bit integers; the reads narrow them
        // back with toInt.
        statement.bindLong(3, entity.type.toLong())
        statement.bindLong(4, entity.sort.toLong())
        // address is the only plain field that may be null, so a null address is bound as SQL NULL
        // and getText is never asked for it later.
        val _tmpAddress: String? = entity.address
        if (_tmpAddress == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAddress)
        }
        statement.bindDouble(6, entity.latitude)
        statement.bindDouble(7, entity.longitude)
        statement.bindDouble(8, entity.altitude)
        // pause is an Int widened to Long; distance is already a Long and is bound unchanged.
        statement.bindLong(9, entity.pause.toLong())
        statement.bindLong(10, entity.distance)
        // The itinerary mode is stored as the integer the converter returns; the reads hand that
        // same integer to itineraryModeFromInt.
        statement.bindLong(11, converters.itineraryModeToInt(entity.itineraryMode).toLong())
        // Each behavior is stored as the text its converter returns; a null from the converter
        // becomes SQL NULL, which the reads reject with an error unless the matching to...Behavior
        // converter turns null back into a value.
        val _tmpSpeedBehavior: String? = converters.speedBehaviorToString(entity.speedBehavior)
        if (_tmpSpeedBehavior == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpSpeedBehavior)
        }
        val _tmpAccuracyBehavior: String? = converters.accuracyBehaviorToString(entity.accuracyBehavior)
        if (_tmpAccuracyBehavior == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpAccuracyBehavior)
        }
        val _tmpAltitudeBehavior: String? = converters.altitudeBehaviorToString(entity.altitudeBehavior)
        if (_tmpAltitudeBehavior == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpAltitudeBehavior)
        }
      }
    }
    // Unlike the other two adapters, the delete adapter uses no converters and is the nested class
    // PartDeleteAdapter.
    this.__deleteAdapterOfPart = PartDeleteAdapter()
    // Update adapter: its SET list repeats the insert column order, and a fifteenth placeholder
    // carries the id for the WHERE clause.
    this.__updateAdapterOfPart = object : EntityDeleteOrUpdateAdapter<Part>() {
      // id is both set and matched with the same value, so the key of the row never changes; when
      // no row has that id, no row changes and SQLite reports no error.
      protected override fun createQuery(): String = "UPDATE OR ABORT `Part` SET `id` = ?,`simulation_id` = ?,`type` = ?,`sort` = ?,`address` = ?,`latitude` = ?,`longitude` = ?,`altitude` = ?,`pause` = ?,`distance` = ?,`itinerary_mode` = ?,`speed_behavior` = ?,`accuracy_behavior` = ?,`altitude_behavior` = ? WHERE `id` = ?"

      // Binding matches the insert adapter for positions 1 to 14, except that id is bound as is
      // with no nullif, so a Part with id 0 only updates a row whose id is 0.
      protected override fun bind(statement: SQLiteStatement, entity: Part) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.simulationId)
        statement.bindLong(3, entity.type.toLong())
        statement.bindLong(4, entity.sort.toLong())
        val _tmpAddress: String? = entity.address
        if (_tmpAddress == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAddress)
        }
        statement.bindDouble(6, entity.latitude)
        statement.bindDouble(7, entity.longitude)
        statement.bindDouble(8, entity.altitude)
        statement.bindLong(9, entity.pause.toLong())
        statement.bindLong(10, entity.distance)
        statement.bindLong(11, converters.itineraryModeToInt(entity.itineraryMode).toLong())
        val _tmpSpeedBehavior: String? = converters.speedBehaviorToString(entity.speedBehavior)
        if (_tmpSpeedBehavior == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpSpeedBehavior)
        }
        val _tmpAccuracyBehavior: String? = converters.accuracyBehaviorToString(entity.accuracyBehavior)
        if (_tmpAccuracyBehavior == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpAccuracyBehavior)
        }
        val _tmpAltitudeBehavior: String? = converters.altitudeBehaviorToString(entity.altitudeBehavior)
        if (_tmpAltitudeBehavior == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpAltitudeBehavior)
        }
        // Position 15 is the WHERE id; an unbound placeholder is NULL in SQLite, and id = NULL
        // matches no row, so without this line every update would silently change nothing.
        statement.bindLong(15, entity.id)
      }
    }
  }

  /**
   * Removes the row whose id equals entity.id inside a writing transaction; an id with no row
   * removes nothing and raises no error.
   */
  public override fun delete(entity: Part) {
    // false, true: a connection that may write, with the work wrapped in a transaction.
    performBlocking(__db, false, true) { _connection ->
      __deleteAdapterOfPart.handle(_connection, entity)
    }
  }

  /**
   * Inserts the whole array inside one writing transaction and returns the new row ids in the same
   * order as the entities; if one insert aborts, the exception leaves the transaction, so the rows
   * inserted earlier in this call are not kept.
   */
  protected override fun insertAllParts(entities: Array<Part>): LongArray = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfPart.insertAndReturnIdsArray(_connection, entities)
  }

  /**
   * Same work as insertAllParts, taking a List instead of an array; both share one insert adapter
   * and therefore one column order.
   */
  protected override fun insertPartList(entities: List<Part>): LongArray = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfPart.insertAndReturnIdsArray(_connection, entities)
  }

  /**
   * Inserts one Part and returns the row id of the new row; the entity object itself is not
   * changed here, so a caller that needs the new id must take it from the return value.
   */
  protected override fun insertPartAndGetId(entity: Part): Long = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfPart.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns every part of one simulation in ascending sort order, or an empty list when the
   * simulation has none; parts that share a sort value come back in no set order.
   */
  public override fun findBySimulationId(simulationId: Long): List<Part> {
    // The lower-case table name reaches the same table as `Part`, since SQLite matches table names
    // without regard to case.
    val _sql: String = "SELECT * FROM part WHERE simulation_id = ? ORDER BY sort"
    // true, false: a read-only connection with no transaction, the opposite of the writers, which
    // pass false, true.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Statement parameters are counted from 1, so simulationId fills the only placeholder.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, simulationId)
        // Column indices are looked up by name once per call, before any row is read; a name
        // missing from the result throws here rather than yielding values from the wrong column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSimulationId: Int = getColumnIndexOrThrow(_stmt, "simulation_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfPause: Int = getColumnIndexOrThrow(_stmt, "pause")
        val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfItineraryMode: Int = getColumnIndexOrThrow(_stmt, "itinerary_mode")
        val _columnIndexOfSpeedBehavior: Int = getColumnIndexOrThrow(_stmt, "speed_behavior")
        val _columnIndexOfAccuracyBehavior: Int = getColumnIndexOrThrow(_stmt, "accuracy_behavior")
        val _columnIndexOfAltitudeBehavior: Int = getColumnIndexOrThrow(_stmt, "altitude_behavior")
        // Filled row by row; it is returned only when every row converts, since an error below
        // leaves the block without returning anything.
        val _result: MutableList<Part> = mutableListOf()
        // step() moves to the next row and returns false after the last one, so a simulation with
        // no parts skips the loop and yields the empty list.
        while (_stmt.step()) {
          val _item: Part
          // A new Part per row, built with its no-argument constructor and then filled field by
          // field; any field of Part not read below keeps its constructor default.
          _item = Part()
          _item.id = _stmt.getLong(_columnIndexOfId)
          _item.simulationId = _stmt.getLong(_columnIndexOfSimulationId)
          // toInt keeps only the low 32 bits of the stored value, so a stored 4294967297 would
          // come back as 1.
          _item.type = _stmt.getLong(_columnIndexOfType).toInt()
          _item.sort = _stmt.getLong(_columnIndexOfSort).toInt()
          // NULL stays null; getText is only called when the column holds a value.
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _item.address = null
          } else {
            _item.address = _stmt.getText(_columnIndexOfAddress)
          }
          // The three coordinates are read as doubles, matching bindDouble in both write adapters.
          _item.latitude = _stmt.getDouble(_columnIndexOfLatitude)
          _item.longitude = _stmt.getDouble(_columnIndexOfLongitude)
          _item.altitude = _stmt.getDouble(_columnIndexOfAltitude)
          _item.pause = _stmt.getLong(_columnIndexOfPause).toInt()
          _item.distance = _stmt.getLong(_columnIndexOfDistance)
          // The stored integer is narrowed with toInt and given to itineraryModeFromInt, the
          // counterpart of itineraryModeToInt in the write adapters.
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfItineraryMode).toInt()
          _item.itineraryMode = converters.itineraryModeFromInt(_tmp)
          // NULL text is passed on as null, so toSpeedBehavior decides what a missing value means;
          // only a null result from the converter is treated as invalid.
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSpeedBehavior)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSpeedBehavior)
          }
          val _tmpSpeedBehavior: SpeedBehavior? = converters.toSpeedBehavior(_tmp_1)
          if (_tmpSpeedBehavior == null) {
            // error throws IllegalStateException, which ends the whole read at this row; the
            // finally block still closes the statement and no partial list reaches the caller.
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.SpeedBehavior', but it was NULL.")
          } else {
            _item.speedBehavior = _tmpSpeedBehavior
          }
          // The accuracy and altitude behaviors follow the same steps: NULL text goes to the
          // converter, and a null object ends the read with an error.
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAccuracyBehavior)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAccuracyBehavior)
          }
          val _tmpAccuracyBehavior: AccuracyBehavior? = converters.toAccuracyBehavior(_tmp_2)
          if (_tmpAccuracyBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AccuracyBehavior', but it was NULL.")
          } else {
            _item.accuracyBehavior = _tmpAccuracyBehavior
          }
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfAltitudeBehavior)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAltitudeBehavior)
          }
          val _tmpAltitudeBehavior: AltitudeBehavior? = converters.toAltitudeBehavior(_tmp_3)
          if (_tmpAltitudeBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AltitudeBehavior', but it was NULL.")
          } else {
            _item.altitudeBehavior = _tmpAltitudeBehavior
          }
          _result.add(_item)
        }
        // The block's last expression is what performBlocking returns to the caller.
        _result
      } finally {
        // Runs after a normal return, a missing column or a converter error alike, so the prepared
        // statement never outlives the call.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every part of the simulation placed strictly after sort, in ascending order; with
   * sorts 0, 1, 2 and 3 and sort = 1 it returns the parts at 2 and 3, and for the highest sort it
   * returns an empty list.
   */
  public override fun findFrom(simulationId: Long, sort: Int): List<Part> {
    // p is an alias for Part, so p.sort and the unqualified sort name the same column; ORDER BY
    // sort ASC makes the ascending order explicit.
    val _sql: String = "SELECT * FROM Part p WHERE simulation_id = ? AND p.sort > ? ORDER BY sort ASC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, simulationId)
        _argIndex = 2
        // sort is an Int widened to Long for binding; the comparison itself runs in SQL, not in
        // Kotlin.
        _stmt.bindLong(_argIndex, sort.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSimulationId: Int = getColumnIndexOrThrow(_stmt, "simulation_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfPause: Int = getColumnIndexOrThrow(_stmt, "pause")
        val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfItineraryMode: Int = getColumnIndexOrThrow(_stmt, "itinerary_mode")
        val _columnIndexOfSpeedBehavior: Int = getColumnIndexOrThrow(_stmt, "speed_behavior")
        val _columnIndexOfAccuracyBehavior: Int = getColumnIndexOrThrow(_stmt, "accuracy_behavior")
        val _columnIndexOfAltitudeBehavior: Int = getColumnIndexOrThrow(_stmt, "altitude_behavior")
        val _result: MutableList<Part> = mutableListOf()
        // The row mapping here is the same as in findBySimulationId; a new or renamed column of
        // Part has to be added to each of the eight read methods and to both write adapters.
        while (_stmt.step()) {
          val _item: Part
          _item = Part()
          _item.id = _stmt.getLong(_columnIndexOfId)
          _item.simulationId = _stmt.getLong(_columnIndexOfSimulationId)
          _item.type = _stmt.getLong(_columnIndexOfType).toInt()
          _item.sort = _stmt.getLong(_columnIndexOfSort).toInt()
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _item.address = null
          } else {
            _item.address = _stmt.getText(_columnIndexOfAddress)
          }
          _item.latitude = _stmt.getDouble(_columnIndexOfLatitude)
          _item.longitude = _stmt.getDouble(_columnIndexOfLongitude)
          _item.altitude = _stmt.getDouble(_columnIndexOfAltitude)
          _item.pause = _stmt.getLong(_columnIndexOfPause).toInt()
          _item.distance = _stmt.getLong(_columnIndexOfDistance)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfItineraryMode).toInt()
          _item.itineraryMode = converters.itineraryModeFromInt(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSpeedBehavior)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSpeedBehavior)
          }
          val _tmpSpeedBehavior: SpeedBehavior? = converters.toSpeedBehavior(_tmp_1)
          // As in every read, a behavior the converter cannot produce aborts the whole list, not
          // just this row.
          if (_tmpSpeedBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.SpeedBehavior', but it was NULL.")
          } else {
            _item.speedBehavior = _tmpSpeedBehavior
          }
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAccuracyBehavior)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAccuracyBehavior)
          }
          val _tmpAccuracyBehavior: AccuracyBehavior? = converters.toAccuracyBehavior(_tmp_2)
          if (_tmpAccuracyBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AccuracyBehavior', but it was NULL.")
          } else {
            _item.accuracyBehavior = _tmpAccuracyBehavior
          }
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfAltitudeBehavior)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAltitudeBehavior)
          }
          val _tmpAltitudeBehavior: AltitudeBehavior? = converters.toAltitudeBehavior(_tmp_3)
          if (_tmpAltitudeBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AltitudeBehavior', but it was NULL.")
          } else {
            _item.altitudeBehavior = _tmpAltitudeBehavior
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one part by id and returns it, or null when no row has that id.
   */
  public override fun findById(id: Long): Part? {
    // LIMIT 1 means step() below is called at most once, so only the first matching row is mapped.
    val _sql: String = "SELECT * FROM part WHERE id = ? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSimulationId: Int = getColumnIndexOrThrow(_stmt, "simulation_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfPause: Int = getColumnIndexOrThrow(_stmt, "pause")
        val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfItineraryMode: Int = getColumnIndexOrThrow(_stmt, "itinerary_mode")
        val _columnIndexOfSpeedBehavior: Int = getColumnIndexOrThrow(_stmt, "speed_behavior")
        val _columnIndexOfAccuracyBehavior: Int = getColumnIndexOrThrow(_stmt, "accuracy_behavior")
        val _columnIndexOfAltitudeBehavior: Int = getColumnIndexOrThrow(_stmt, "altitude_behavior")
        // Declared without a value, so each branch below must assign it exactly once before it is
        // returned.
        val _result: Part?
        if (_stmt.step()) {
          val _item: Part
          _item = Part()
          _item.id = _stmt.getLong(_columnIndexOfId)
          _item.simulationId = _stmt.getLong(_columnIndexOfSimulationId)
          _item.type = _stmt.getLong(_columnIndexOfType).toInt()
          _item.sort = _stmt.getLong(_columnIndexOfSort).toInt()
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _item.address = null
          } else {
            _item.address = _stmt.getText(_columnIndexOfAddress)
          }
          _item.latitude = _stmt.getDouble(_columnIndexOfLatitude)
          _item.longitude = _stmt.getDouble(_columnIndexOfLongitude)
          _item.altitude = _stmt.getDouble(_columnIndexOfAltitude)
          _item.pause = _stmt.getLong(_columnIndexOfPause).toInt()
          _item.distance = _stmt.getLong(_columnIndexOfDistance)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfItineraryMode).toInt()
          _item.itineraryMode = converters.itineraryModeFromInt(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSpeedBehavior)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSpeedBehavior)
          }
          val _tmpSpeedBehavior: SpeedBehavior? = converters.toSpeedBehavior(_tmp_1)
          if (_tmpSpeedBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.SpeedBehavior', but it was NULL.")
          } else {
            _item.speedBehavior = _tmpSpeedBehavior
          }
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAccuracyBehavior)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAccuracyBehavior)
          }
          val _tmpAccuracyBehavior: AccuracyBehavior? = converters.toAccuracyBehavior(_tmp_2)
          if (_tmpAccuracyBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AccuracyBehavior', but it was NULL.")
          } else {
            _item.accuracyBehavior = _tmpAccuracyBehavior
          }
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfAltitudeBehavior)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAltitudeBehavior)
          }
          val _tmpAltitudeBehavior: AltitudeBehavior? = converters.toAltitudeBehavior(_tmp_3)
          if (_tmpAltitudeBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AltitudeBehavior', but it was NULL.")
          } else {
            _item.altitudeBehavior = _tmpAltitudeBehavior
          }
          // A found row is returned only after all three behavior conversions succeed.
          _result = _item
        } else {
          // No matching row: null is returned and no converter is called.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the part with the highest sort in the simulation, or null when the simulation has no
   * parts; among several parts sharing the highest sort any one may come back.
   */
  public override fun findLastPart(simulationId: Long): Part? {
    // DESC with LIMIT 1 keeps only the top sort; for sorts 0, 3 and 7 the part at 7 is returned.
    val _sql: String = "SELECT * FROM part WHERE simulation_id = ? ORDER BY sort DESC LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, simulationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSimulationId: Int = getColumnIndexOrThrow(_stmt, "simulation_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfPause: Int = getColumnIndexOrThrow(_stmt, "pause")
        val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfItineraryMode: Int = getColumnIndexOrThrow(_stmt, "itinerary_mode")
        val _columnIndexOfSpeedBehavior: Int = getColumnIndexOrThrow(_stmt, "speed_behavior")
        val _columnIndexOfAccuracyBehavior: Int = getColumnIndexOrThrow(_stmt, "accuracy_behavior")
        val _columnIndexOfAltitudeBehavior: Int = getColumnIndexOrThrow(_stmt, "altitude_behavior")
        val _result: Part?
        if (_stmt.step()) {
          val _item: Part
          _item = Part()
          _item.id = _stmt.getLong(_columnIndexOfId)
          _item.simulationId = _stmt.getLong(_columnIndexOfSimulationId)
          _item.type = _stmt.getLong(_columnIndexOfType).toInt()
          _item.sort = _stmt.getLong(_columnIndexOfSort).toInt()
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _item.address = null
          } else {
            _item.address = _stmt.getText(_columnIndexOfAddress)
          }
          _item.latitude = _stmt.getDouble(_columnIndexOfLatitude)
          _item.longitude = _stmt.getDouble(_columnIndexOfLongitude)
          _item.altitude = _stmt.getDouble(_columnIndexOfAltitude)
          _item.pause = _stmt.getLong(_columnIndexOfPause).toInt()
          _item.distance = _stmt.getLong(_columnIndexOfDistance)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfItineraryMode).toInt()
          _item.itineraryMode = converters.itineraryModeFromInt(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSpeedBehavior)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSpeedBehavior)
          }
          val _tmpSpeedBehavior: SpeedBehavior? = converters.toSpeedBehavior(_tmp_1)
          if (_tmpSpeedBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.SpeedBehavior', but it was NULL.")
          } else {
            _item.speedBehavior = _tmpSpeedBehavior
          }
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAccuracyBehavior)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAccuracyBehavior)
          }
          val _tmpAccuracyBehavior: AccuracyBehavior? = converters.toAccuracyBehavior(_tmp_2)
          if (_tmpAccuracyBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AccuracyBehavior', but it was NULL.")
          } else {
            _item.accuracyBehavior = _tmpAccuracyBehavior
          }
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfAltitudeBehavior)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAltitudeBehavior)
          }
          val _tmpAltitudeBehavior: AltitudeBehavior? = converters.toAltitudeBehavior(_tmp_3)
          if (_tmpAltitudeBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AltitudeBehavior', but it was NULL.")
          } else {
            _item.altitudeBehavior = _tmpAltitudeBehavior
          }
          // The single mapped row becomes the result; no further step() is made.
          _result = _item
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the nearest part after sort, which is the next higher sort value and not necessarily
   * sort + 1; for sorts 0, 2 and 5 and sort = 2 it returns the part at 5, and null when sort is
   * already the highest.
   */
  public override fun findNext(simulationId: Long, sort: Int): Part? {
    // The same filter as findFrom with LIMIT 1, so it returns the first element findFrom would
    // list for the same arguments.
    val _sql: String = "SELECT * FROM Part p WHERE simulation_id = ? AND p.sort > ? ORDER BY sort ASC LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, simulationId)
        _argIndex = 2
        // sort is bound second, matching the p.sort > ? placeholder.
        _stmt.bindLong(_argIndex, sort.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSimulationId: Int = getColumnIndexOrThrow(_stmt, "simulation_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfPause: Int = getColumnIndexOrThrow(_stmt, "pause")
        val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfItineraryMode: Int = getColumnIndexOrThrow(_stmt, "itinerary_mode")
        val _columnIndexOfSpeedBehavior: Int = getColumnIndexOrThrow(_stmt, "speed_behavior")
        val _columnIndexOfAccuracyBehavior: Int = getColumnIndexOrThrow(_stmt, "accuracy_behavior")
        val _columnIndexOfAltitudeBehavior: Int = getColumnIndexOrThrow(_stmt, "altitude_behavior")
        val _result: Part?
        if (_stmt.step()) {
          val _item: Part
          _item = Part()
          _item.id = _stmt.getLong(_columnIndexOfId)
          _item.simulationId = _stmt.getLong(_columnIndexOfSimulationId)
          _item.type = _stmt.getLong(_columnIndexOfType).toInt()
          _item.sort = _stmt.getLong(_columnIndexOfSort).toInt()
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _item.address = null
          } else {
            _item.address = _stmt.getText(_columnIndexOfAddress)
          }
          _item.latitude = _stmt.getDouble(_columnIndexOfLatitude)
          _item.longitude = _stmt.getDouble(_columnIndexOfLongitude)
          _item.altitude = _stmt.getDouble(_columnIndexOfAltitude)
          _item.pause = _stmt.getLong(_columnIndexOfPause).toInt()
          _item.distance = _stmt.getLong(_columnIndexOfDistance)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfItineraryMode).toInt()
          _item.itineraryMode = converters.itineraryModeFromInt(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSpeedBehavior)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSpeedBehavior)
          }
          val _tmpSpeedBehavior: SpeedBehavior? = converters.toSpeedBehavior(_tmp_1)
          if (_tmpSpeedBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.SpeedBehavior', but it was NULL.")
          } else {
            _item.speedBehavior = _tmpSpeedBehavior
          }
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAccuracyBehavior)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAccuracyBehavior)
          }
          val _tmpAccuracyBehavior: AccuracyBehavior? = converters.toAccuracyBehavior(_tmp_2)
          if (_tmpAccuracyBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AccuracyBehavior', but it was NULL.")
          } else {
            _item.accuracyBehavior = _tmpAccuracyBehavior
          }
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfAltitudeBehavior)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAltitudeBehavior)
          }
          val _tmpAltitudeBehavior: AltitudeBehavior? = converters.toAltitudeBehavior(_tmp_3)
          if (_tmpAltitudeBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AltitudeBehavior', but it was NULL.")
          } else {
            _item.altitudeBehavior = _tmpAltitudeBehavior
          }
          _result = _item
        } else {
          // Null also results when sort is at or above the last part, so the caller can use null
          // to detect the end of the sequence.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like findNext but skips parts of other types; for parts (sort 1, type 0), (sort 2, type 1) and
   * (sort 3, type 0), with sort = 1 and type = 0 it returns the part at 3.
   */
  public override fun findNextOfType(
    simulationId: Long,
    sort: Int,
    type: Int,
  ): Part? {
    // The type filter sits in SQL, so skipped parts are never read or converted.
    val _sql: String = "SELECT * FROM Part p WHERE simulation_id = ? AND p.sort > ? AND p.type = ? ORDER BY sort ASC LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, simulationId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sort.toLong())
        _argIndex = 3
        // type is bound third, matching the order of the placeholders in the WHERE clause.
        _stmt.bindLong(_argIndex, type.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSimulationId: Int = getColumnIndexOrThrow(_stmt, "simulation_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfPause: Int = getColumnIndexOrThrow(_stmt, "pause")
        val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfItineraryMode: Int = getColumnIndexOrThrow(_stmt, "itinerary_mode")
        val _columnIndexOfSpeedBehavior: Int = getColumnIndexOrThrow(_stmt, "speed_behavior")
        val _columnIndexOfAccuracyBehavior: Int = getColumnIndexOrThrow(_stmt, "accuracy_behavior")
        val _columnIndexOfAltitudeBehavior: Int = getColumnIndexOrThrow(_stmt, "altitude_behavior")
        val _result: Part?
        if (_stmt.step()) {
          val _item: Part
          _item = Part()
          _item.id = _stmt.getLong(_columnIndexOfId)
          _item.simulationId = _stmt.getLong(_columnIndexOfSimulationId)
          _item.type = _stmt.getLong(_columnIndexOfType).toInt()
          _item.sort = _stmt.getLong(_columnIndexOfSort).toInt()
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _item.address = null
          } else {
            _item.address = _stmt.getText(_columnIndexOfAddress)
          }
          _item.latitude = _stmt.getDouble(_columnIndexOfLatitude)
          _item.longitude = _stmt.getDouble(_columnIndexOfLongitude)
          _item.altitude = _stmt.getDouble(_columnIndexOfAltitude)
          _item.pause = _stmt.getLong(_columnIndexOfPause).toInt()
          _item.distance = _stmt.getLong(_columnIndexOfDistance)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfItineraryMode).toInt()
          _item.itineraryMode = converters.itineraryModeFromInt(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSpeedBehavior)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSpeedBehavior)
          }
          val _tmpSpeedBehavior: SpeedBehavior? = converters.toSpeedBehavior(_tmp_1)
          if (_tmpSpeedBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.SpeedBehavior', but it was NULL.")
          } else {
            _item.speedBehavior = _tmpSpeedBehavior
          }
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAccuracyBehavior)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAccuracyBehavior)
          }
          val _tmpAccuracyBehavior: AccuracyBehavior? = converters.toAccuracyBehavior(_tmp_2)
          if (_tmpAccuracyBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AccuracyBehavior', but it was NULL.")
          } else {
            _item.accuracyBehavior = _tmpAccuracyBehavior
          }
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfAltitudeBehavior)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAltitudeBehavior)
          }
          val _tmpAltitudeBehavior: AltitudeBehavior? = converters.toAltitudeBehavior(_tmp_3)
          if (_tmpAltitudeBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AltitudeBehavior', but it was NULL.")
          } else {
            _item.altitudeBehavior = _tmpAltitudeBehavior
          }
          _result = _item
        } else {
          // Null when no later part has the requested type, even if later parts of other types
          // exist.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the nearest part before sort: strictly lower, highest first; for sorts 0, 2 and 5 and
   * sort = 5 it returns the part at 2, and null when sort is at or below the lowest.
   */
  public override fun findPrevious(simulationId: Long, sort: Int): Part? {
    // DESC is what makes LIMIT 1 keep the closest lower sort; with ascending order the query would
    // return the first part of the simulation instead.
    val _sql: String = "SELECT * FROM Part p WHERE simulation_id = ? AND p.sort < ? ORDER BY sort DESC LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, simulationId)
        _argIndex = 2
        // The given sort is excluded by <, so a part sitting exactly at sort is never its own
        // previous part.
        _stmt.bindLong(_argIndex, sort.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSimulationId: Int = getColumnIndexOrThrow(_stmt, "simulation_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfPause: Int = getColumnIndexOrThrow(_stmt, "pause")
        val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfItineraryMode: Int = getColumnIndexOrThrow(_stmt, "itinerary_mode")
        val _columnIndexOfSpeedBehavior: Int = getColumnIndexOrThrow(_stmt, "speed_behavior")
        val _columnIndexOfAccuracyBehavior: Int = getColumnIndexOrThrow(_stmt, "accuracy_behavior")
        val _columnIndexOfAltitudeBehavior: Int = getColumnIndexOrThrow(_stmt, "altitude_behavior")
        val _result: Part?
        if (_stmt.step()) {
          val _item: Part
          _item = Part()
          _item.id = _stmt.getLong(_columnIndexOfId)
          _item.simulationId = _stmt.getLong(_columnIndexOfSimulationId)
          _item.type = _stmt.getLong(_columnIndexOfType).toInt()
          _item.sort = _stmt.getLong(_columnIndexOfSort).toInt()
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _item.address = null
          } else {
            _item.address = _stmt.getText(_columnIndexOfAddress)
          }
          _item.latitude = _stmt.getDouble(_columnIndexOfLatitude)
          _item.longitude = _stmt.getDouble(_columnIndexOfLongitude)
          _item.altitude = _stmt.getDouble(_columnIndexOfAltitude)
          _item.pause = _stmt.getLong(_columnIndexOfPause).toInt()
          _item.distance = _stmt.getLong(_columnIndexOfDistance)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfItineraryMode).toInt()
          _item.itineraryMode = converters.itineraryModeFromInt(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSpeedBehavior)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSpeedBehavior)
          }
          val _tmpSpeedBehavior: SpeedBehavior? = converters.toSpeedBehavior(_tmp_1)
          if (_tmpSpeedBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.SpeedBehavior', but it was NULL.")
          } else {
            _item.speedBehavior = _tmpSpeedBehavior
          }
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAccuracyBehavior)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAccuracyBehavior)
          }
          val _tmpAccuracyBehavior: AccuracyBehavior? = converters.toAccuracyBehavior(_tmp_2)
          if (_tmpAccuracyBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AccuracyBehavior', but it was NULL.")
          } else {
            _item.accuracyBehavior = _tmpAccuracyBehavior
          }
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfAltitudeBehavior)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAltitudeBehavior)
          }
          val _tmpAltitudeBehavior: AltitudeBehavior? = converters.toAltitudeBehavior(_tmp_3)
          if (_tmpAltitudeBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AltitudeBehavior', but it was NULL.")
          } else {
            _item.altitudeBehavior = _tmpAltitudeBehavior
          }
          _result = _item
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Mirror of findNextOfType toward lower sorts: the closest earlier part whose type equals type,
   * or null when there is none.
   */
  public override fun findPreviousOfType(
    simulationId: Long,
    sort: Int,
    type: Int,
  ): Part? {
    // Both sort < ? and type = ? must hold, and DESC picks the highest sort among the parts that
    // pass.
    val _sql: String = "SELECT * FROM Part p WHERE simulation_id = ? AND p.sort < ? AND p.type = ? ORDER BY sort DESC LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, simulationId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sort.toLong())
        _argIndex = 3
        // Three placeholders, bound in the order simulationId, sort, type, as they appear in the
        // WHERE clause.
        _stmt.bindLong(_argIndex, type.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSimulationId: Int = getColumnIndexOrThrow(_stmt, "simulation_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfPause: Int = getColumnIndexOrThrow(_stmt, "pause")
        val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfItineraryMode: Int = getColumnIndexOrThrow(_stmt, "itinerary_mode")
        val _columnIndexOfSpeedBehavior: Int = getColumnIndexOrThrow(_stmt, "speed_behavior")
        val _columnIndexOfAccuracyBehavior: Int = getColumnIndexOrThrow(_stmt, "accuracy_behavior")
        val _columnIndexOfAltitudeBehavior: Int = getColumnIndexOrThrow(_stmt, "altitude_behavior")
        val _result: Part?
        if (_stmt.step()) {
          val _item: Part
          _item = Part()
          _item.id = _stmt.getLong(_columnIndexOfId)
          _item.simulationId = _stmt.getLong(_columnIndexOfSimulationId)
          _item.type = _stmt.getLong(_columnIndexOfType).toInt()
          _item.sort = _stmt.getLong(_columnIndexOfSort).toInt()
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _item.address = null
          } else {
            _item.address = _stmt.getText(_columnIndexOfAddress)
          }
          _item.latitude = _stmt.getDouble(_columnIndexOfLatitude)
          _item.longitude = _stmt.getDouble(_columnIndexOfLongitude)
          _item.altitude = _stmt.getDouble(_columnIndexOfAltitude)
          _item.pause = _stmt.getLong(_columnIndexOfPause).toInt()
          _item.distance = _stmt.getLong(_columnIndexOfDistance)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfItineraryMode).toInt()
          _item.itineraryMode = converters.itineraryModeFromInt(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSpeedBehavior)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSpeedBehavior)
          }
          val _tmpSpeedBehavior: SpeedBehavior? = converters.toSpeedBehavior(_tmp_1)
          if (_tmpSpeedBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.SpeedBehavior', but it was NULL.")
          } else {
            _item.speedBehavior = _tmpSpeedBehavior
          }
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAccuracyBehavior)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAccuracyBehavior)
          }
          val _tmpAccuracyBehavior: AccuracyBehavior? = converters.toAccuracyBehavior(_tmp_2)
          if (_tmpAccuracyBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AccuracyBehavior', but it was NULL.")
          } else {
            _item.accuracyBehavior = _tmpAccuracyBehavior
          }
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfAltitudeBehavior)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAltitudeBehavior)
          }
          val _tmpAltitudeBehavior: AltitudeBehavior? = converters.toAltitudeBehavior(_tmp_3)
          if (_tmpAltitudeBehavior == null) {
            error("Expected NON-NULL 'fr.weldavo.elverix.domain.AltitudeBehavior', but it was NULL.")
          } else {
            _item.altitudeBehavior = _tmpAltitudeBehavior
          }
          _result = _item
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Adds shift to the sort of every part of the simulation at or after sort, in one UPDATE inside
   * a writing transaction; for sorts 0, 1, 2, 3, shiftSorts(id, 2, 1) gives 0, 1, 3, 4 and leaves
   * 2 free, a negative shift moves the same parts down, and a shift of 0 changes nothing.
   */
  public override fun shiftSorts(
    simulationId: Long,
    sort: Int,
    shift: Int,
  ) {
    // >= includes the part currently at sort, unlike the strict > and < used by the neighbor
    // queries; other simulations are untouched because of the simulation_id filter.
    val _sql: String = "UPDATE Part SET sort = sort + ? WHERE simulation_id = ? AND sort >= ?"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The shift fills the first placeholder, so it is bound before the filter values
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, shift.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, simulationId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, sort.toLong())
        // A single step runs the UPDATE; it yields no rows, so the return value of step() is not
        // needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites the row with entity.id using every field of entity inside a writing transaction;
   * the number of changed rows is not returned, so a missing row goes unnoticed by the caller.
   */
  public override fun update(entity: Part) {
    performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfPart.handle(_connection, entity)
    }
  }

  /**
   * Delete adapter with one placeholder for the id; it needs no converters because no other field
   * is bound.
   */
  private class PartDeleteAdapter : EntityDeleteOrUpdateAdapter<Part>() {
    protected override fun createQuery(): String = "DELETE FROM `Part` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Part) {
      // Only the id is bound, so two Part objects with the same id delete the same row whatever
      // their other fields hold.
      statement.bindLong(1, entity.id)
    }
  }

  public companion object {
    /**
     * Returns an empty list, so no converter has to be supplied to the database for this DAO;
     * converters is built here with its no-argument constructor instead.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
