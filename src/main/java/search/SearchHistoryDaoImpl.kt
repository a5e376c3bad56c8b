/*
 * Room data-access implementation for the SearchHistory table. Writes go through statement
 * adapters built once in init; each adapter binds an entity's fields to numbered placeholders, and
 * the creation date passes through DateTimeConverter as text. Every public method runs its work
 * through performBlocking on a database connection: writes run inside a transaction, and reads run
 * read-only without one. The three queries share one mapping pattern: resolve each column index by
 * name, step through the rows, copy the columns into a new SearchHistory, and close the statement
 * in finally. A row whose creation date is null, or does not convert, makes the read throw.
 */
package search

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import fr.weldavo.elverix.domain.search.SearchHistory

import converter.DateTimeConverter

import org.threeten.bp.LocalDateTime
import kotlin.reflect.KClass

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
class SearchHistoryDaoImpl(__db: RoomDatabase) : SearchHistoryDao() {

    /**
     * The database every operation runs against; it is set in init from the constructor argument
     * of the same name.
     */
    private val __db: RoomDatabase

    /**
     * Built once and reused for every insert; it binds six values in the column order of its
     * INSERT.
     */
    private val __insertionAdapterOfSearchHistory: EntityInsertAdapter<SearchHistory>

    /**
     * Converts LocalDateTime to and from the text stored in creation_date. It is used both by the
     * write adapters and by every read path.
     */
    private val __dateTimeConverter: DateTimeConverter = DateTimeConverter()

    private val __deletionAdapterOfSearchHistory: EntityDeleteOrUpdateAdapter<SearchHistory>

    /**
     * Rewrites every column of the row whose id equals the entity's id.
     */
    private val __updateAdapterOfSearchHistory: EntityDeleteOrUpdateAdapter<SearchHistory>

    init {
        this.__db = __db
        this.__insertionAdapterOfSearchHistory = object : EntityInsertAdapter<SearchHistory>() {
            // nullif turns an id of 0 into NULL, which SQLite replaces with a new rowid when id is
            // an integer primary key, so new entities can carry id 0. With OR ABORT, a constraint
            // violation fails the statement with an error.
            override fun createQuery(): String =
                "INSERT OR ABORT INTO `SearchHistory` (`id`,`term`,`address`,`creation_date`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: SearchHistory) {
                // Placeholder indexes are 1-based and follow the column list: 1 id, 2 term, 3
                // address, 4 creation_date, 5 latitude, 6 longitude.
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.term)
                val _tmpAddress: String? = entity.address
                // A null address is bound as SQL NULL rather than as text.
                if (_tmpAddress == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpAddress)
                }
                // Dates are stored in the converter's text form. A null result is stored as NULL,
                // which the read paths later reject.
                val _tmp: String? = __dateTimeConverter.fromDateTime(entity.creationDate)
                if (_tmp == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmp)
                }
                statement.bindDouble(5, entity.latitude)
                statement.bindDouble(6, entity.longitude)
            }
        }
        this.__deletionAdapterOfSearchHistory = SearchHistoryDeleteAdapter()
        this.__updateAdapterOfSearchHistory = object : EntityDeleteOrUpdateAdapter<SearchHistory>() {
            // The id is both written and matched in WHERE, so placeholder 7 repeats it. An entity
            // whose id has no row updates nothing.
            override fun createQuery(): String =
                "UPDATE OR ABORT `SearchHistory` SET `id` = ?,`term` = ?,`address` = ?,`creation_date` = ?,`latitude` = ?,`longitude` = ? WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: SearchHistory) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.term)
                val _tmpAddress: String? = entity.address
                if (_tmpAddress == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpAddress)
                }
                val _tmp: String? = __dateTimeConverter.fromDateTime(entity.creationDate)
                if (_tmp == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmp)
                }
                statement.bindDouble(5, entity.latitude)
                statement.bindDouble(6, entity.longitude)
                // Binds the WHERE id; an unbound seventh placeholder would be NULL and match no
                // row.
                statement.bindLong(7, entity.id)
            }
        }
    }

    /**
     * performBlocking is called with read-only false and in-transaction true, making this a
     * blocking write inside a transaction. It returns the new row id.
     */
    override fun insertOne(entity: SearchHistory): Long = performBlocking(__db, false, true,
            { _connection ->
        __insertionAdapterOfSearchHistory.insertAndReturnId(_connection, entity)
    })

    /**
     * Inserts every entity in one transaction and returns their ids in array order. An exception
     * from any row ends the transaction without committing.
     */
    override fun insertAll(entities: Array<out SearchHistory>): LongArray = performBlocking(__db,
            false, true, { _connection ->
        __insertionAdapterOfSearchHistory.insertAndReturnIdsArray(_connection, entities)
    })

    /**
     * Same as insertAll, but takes a List; being protected, it is only reachable from the DAO base
     * class and its subclasses.
     */
    protected override fun insertList(entities: List<SearchHistory>): LongArray = performBlocking(__db, false, true, { _connection
        ->
        __insertionAdapterOfSearchHistory.insertAndReturnIdsArray(_connection, entities)
    })

    override fun searchByTerm(term: String, limit: Int): List<SearchHistory> {
        // The caller supplies any LIKE wildcards, and the same term is matched against both term
        // and address. Example: "%gare%" matches any row whose term or address contains gare.
        val _sql: String =
            "SELECT s.* FROM SearchHistory s WHERE s.term LIKE ? OR s.address LIKE ? LIMIT ?"
        // Read-only, and outside a transaction.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, term)
                _argIndex = 2
                // The same text fills both LIKE placeholders.
                _stmt.bindText(_argIndex, term)
                _argIndex = 3
                // SQLite treats a negative LIMIT as no limit.
                _stmt.bindLong(_argIndex, limit.toLong())
                // Indexes are looked up by name because of SELECT s.*; a missing column throws
                // before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
                val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
                val _columnIndexOfCreationDate: Int = getColumnIndexOrThrow(_stmt, "creation_date")
                val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
                val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
                val _result: MutableList<SearchHistory> = mutableListOf()
                // step returns false once the rows run out, so a query with no matches yields an
                // empty list.
                while (_stmt.step()) {
                    val _item: SearchHistory
                    _item = SearchHistory()
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    _item.id = _tmpId
                    val _tmpTerm: String
                    _tmpTerm = _stmt.getText(_columnIndexOfTerm)
                    _item.term = _tmpTerm
                    // Only address is treated as nullable here; term is read as non-null text.
                    if (_stmt.isNull(_columnIndexOfAddress)) {
                        _item.address = null
                    } else {
                        val _tmpAddress: String
                        _tmpAddress = _stmt.getText(_columnIndexOfAddress)
                        _item.address = _tmpAddress
                    }
                    val _tmpCreationDate: String?
                    if (_stmt.isNull(_columnIndexOfCreationDate)) {
                        _tmpCreationDate = null
                    } else {
                        _tmpCreationDate = _stmt.getText(_columnIndexOfCreationDate)
                    }
                    // A missing or unconvertible date stops the whole read with
                    // IllegalStateException, discarding the rows already mapped.
                    val _tmpCreationDate_1: LocalDateTime? = __dateTimeConverter.toDateTime(_tmpCreationDate)
                    if (_tmpCreationDate_1 == null) {
                        error("Expected NON-NULL 'org.threeten.bp.LocalDateTime', but it was NULL.")
                    } else {
                        _item.creationDate = _tmpCreationDate_1
                    }
                    val _tmpLatitude: Double
                    _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
                    _item.latitude = _tmpLatitude
                    val _tmpLongitude: Double
                    _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
                    _item.longitude = _tmpLongitude
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing in finally releases the statement even when mapping throws.
                _stmt.close()
            }
        }
    }

    override fun findLatest(limit: Int): List<SearchHistory> {
        // Rows are sorted newest first, comparing creation_date as stored text, so the order
        // follows the converter's text format.
        val _sql: String = "SELECT s.* FROM SearchHistory s ORDER BY s.creation_date DESC LIMIT ?"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
                val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
                val _columnIndexOfCreationDate: Int = getColumnIndexOrThrow(_stmt, "creation_date")
                val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
                val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
                val _result: MutableList<SearchHistory> = mutableListOf()
                while (_stmt.step()) {
                    val _item: SearchHistory
                    _item = SearchHistory()
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    _item.id = _tmpId
                    val _tmpTerm: String
                    _tmpTerm = _stmt.getText(_columnIndexOfTerm)
                    _item.term = _tmpTerm
                    if (_stmt.isNull(_columnIndexOfAddress)) {
                        _item.address = null
                    } else {
                        val _tmpAddress: String
                        _tmpAddress = _stmt.getText(_columnIndexOfAddress)
                        _item.address = _tmpAddress
                    }
                    val _tmpCreationDate: String?
                    if (_stmt.isNull(_columnIndexOfCreationDate)) {
                        _tmpCreationDate = null
                    } else {
                        _tmpCreationDate = _stmt.getText(_columnIndexOfCreationDate)
                    }
                    val _tmpCreationDate_1: LocalDateTime? = __dateTimeConverter.toDateTime(_tmpCreationDate)
                    if (_tmpCreationDate_1 == null) {
                        error("Expected NON-NULL 'org.threeten.bp.LocalDateTime', but it was NULL.")
                    } else {
                        _item.creationDate = _tmpCreationDate_1
                    }
                    val _tmpLatitude: Double
                    _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
                    _item.latitude = _tmpLatitude
                    val _tmpLongitude: Double
                    _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
                    _item.longitude = _tmpLongitude
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override fun findByTermAndLocation(
        term: String,
        latitude: Double,
        longitude: Double,
    ): SearchHistory? {
        // Exact comparison with no tolerance: the coordinates must equal the stored values
        // exactly.
        val _sql: String =
            "SELECT s.* FROM SearchHistory s WHERE s.term = ? AND s.latitude = ? AND s.longitude = ?"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, term)
                _argIndex = 2
                _stmt.bindDouble(_argIndex, latitude)
                _argIndex = 3
                _stmt.bindDouble(_argIndex, longitude)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
                val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
                val _columnIndexOfCreationDate: Int = getColumnIndexOrThrow(_stmt, "creation_date")
                val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
                val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
                val _result: SearchHistory?
                if (_stmt.step()) {
                    _result = SearchHistory()
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    _result.id = _tmpId
                    val _tmpTerm: String
                    _tmpTerm = _stmt.getText(_columnIndexOfTerm)
                    _result.term = _tmpTerm
                    if (_stmt.isNull(_columnIndexOfAddress)) {
                        _result.address = null
                    } else {
                        val _tmpAddress: String
                        _tmpAddress = _stmt.getText(_columnIndexOfAddress)
                        _result.address = _tmpAddress
                    }
                    val _tmpCreationDate: String?
                    if (_stmt.isNull(_columnIndexOfCreationDate)) {
                        _tmpCreationDate = null
                    } else {
                        _tmpCreationDate = _stmt.getText(_columnIndexOfCreationDate)
                    }
                    val _tmpCreationDate_1: LocalDateTime? = __dateTimeConverter.toDateTime(_tmpCreationDate)
                    if (_tmpCreationDate_1 == null) {
                        error("Expected NON-NULL 'org.threeten.bp.LocalDateTime', but it was NULL.")
                    } else {
                        _result.creationDate = _tmpCreationDate_1
                    }
                    val _tmpLatitude: Double
                    _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
                    _result.latitude = _tmpLatitude
                    val _tmpLongitude: Double
                    _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
                    _result.longitude = _tmpLongitude
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closed in finally on both the found and not-found paths.
                _stmt.close()
            }
        }
    }

    companion object {
        /**
         * Returns an empty list because the only converter, DateTimeConverter, is created inside
         * this class.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }

    /**
     * Delete statement keyed by id alone; the entity's other fields play no part.
     */
    private class SearchHistoryDeleteAdapter : EntityDeleteOrUpdateAdapter<SearchHistory>() {
        override fun createQuery(): String = "DELETE FROM `SearchHistory` WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: SearchHistory) {
            statement.bindLong(1, entity.id)
        }
    }
}
