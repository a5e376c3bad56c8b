/*
 * Implements the point DAO by hand with Room's statement API. Each method prepares one SQL
 * statement on a connection from performBlocking, binds parameters by position and closes the
 * statement in a finally block. Inserts and updates share bindValues for positions 2 to 8, so the
 * column lists in both queries must keep that order. Writes run in a transaction, reads are
 * read-only without one, and queryPoints maps rows back to Point by column name.
 */
package app.simulation.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import fr.weldavo.elverix.domain.simulation.Point
import kotlin.reflect.KClass

/**
 * Room implementation of PointDao over the `Point` table; the entity's legId is the `part_id`
 * column.
 */
class PointDaoImpl(private val __db: RoomDatabase) : PointDao() {

    private val __insertAdapterOfPoint = object : EntityInsertAdapter<Point>() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row id. A non-zero id
        // is inserted as given, and an existing row with that id makes the insert abort.
        override fun createQuery(): String =
            "INSERT OR ABORT INTO `Point` (`id`,`part_id`,`sort`,`latitude`,`longitude`,`altitude`,`speed`,`accuracy`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

        // Position 1 holds the id, and bindValues fills positions 2 to 8.
        override fun bind(statement: SQLiteStatement, entity: Point) {
            statement.bindLong(1, entity.id)
            bindValues(statement, entity)
        }
    }

    /**
     * Every column is set, including id, and the row is matched by that same id at position 9, so
     * the row keeps its id.
     */
    private val __updateAdapterOfPoint = object : EntityDeleteOrUpdateAdapter<Point>() {
        override fun createQuery(): String =
            "UPDATE OR ABORT `Point` SET `id` = ?,`part_id` = ?,`sort` = ?,`latitude` = ?,`longitude` = ?,`altitude` = ?,`speed` = ?,`accuracy` = ? WHERE `id` = ?"

        override fun bind(statement: SQLiteStatement, entity: Point) {
            statement.bindLong(1, entity.id)
            bindValues(statement, entity)
            statement.bindLong(9, entity.id)
        }
    }

    /**
     * sort is widened to long, and speed and accuracy are floats stored as doubles, so an accuracy
     * of 5.0f binds as 5.0.
     */
    private fun bindValues(statement: SQLiteStatement, entity: Point) {
        statement.bindLong(2, entity.legId)
        statement.bindLong(3, entity.sort.toLong())
        statement.bindDouble(4, entity.latitude)
        statement.bindDouble(5, entity.longitude)
        statement.bindDouble(6, entity.altitude)
        statement.bindDouble(7, entity.speed.toDouble())
        statement.bindDouble(8, entity.accuracy.toDouble())
    }

    /**
     * Returns the row id that the insert produced.
     */
    override fun insertPoint(point: Point): Long = performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfPoint.insertAndReturnId(_connection, point)
    }

    override fun insertPoints(points: Array<Point>): LongArray = performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfPoint.insertAndReturnIdsArray(_connection, points)
    }

    /**
     * The ids come back in the same order as the list.
     */
    override fun insertPointsList(list: List<Point>): LongArray = performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfPoint.insertAndReturnIdsArray(_connection, list)
    }

    /**
     * A point whose id matches no row changes nothing.
     */
    override fun updatePoint(point: Point) {
        performBlocking(__db, false, true) { _connection ->
            __updateAdapterOfPoint.handle(_connection, point)
        }
    }

    /**
     * part_id is the column behind legId, and ORDER BY sort returns the leg's points in their
     * stored order.
     */
    override fun findByLegId(legId: Long): List<Point> =
        queryPoints("SELECT * FROM point WHERE part_id = ? ORDER BY sort", legId)

    /**
     * Sorting by highest sort with LIMIT 1 gives the leg's last point, or null when the leg has no
     * points.
     */
    override fun findLastByLegId(legId: Long): Point? =
        queryPoints("SELECT * FROM point WHERE part_id = ? ORDER BY sort DESC LIMIT 1", legId).firstOrNull()

    override fun deleteByLegId(legId: Long) {
        performBlocking(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM point WHERE part_id = ?")
            try {
                _stmt.bindLong(1, legId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Adds delta to the sort of each point of the part at or after fromSort. For example, fromSort
     * 3 with delta 1 turns sorts 3, 4, 5 into 4, 5, 6 and frees position 3. A negative delta moves
     * the points back instead.
     */
    override fun shiftSorts(partId: Long, fromSort: Int, delta: Int) {
        performBlocking(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("UPDATE point SET sort = sort + ? WHERE part_id = ? AND sort >= ?")
            try {
                _stmt.bindLong(1, delta.toLong())
                _stmt.bindLong(2, partId)
                _stmt.bindLong(3, fromSort.toLong())
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Both finders use this method. It looks up each column index by name once, so a missing
     * column throws instead of reading the wrong field.
     */
    private fun queryPoints(sql: String, legId: Long): List<Point> = performBlocking(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            _stmt.bindLong(1, legId)
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfLegId: Int = getColumnIndexOrThrow(_stmt, "part_id")
            val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
            val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
            val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
            val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
            val _columnIndexOfSpeed: Int = getColumnIndexOrThrow(_stmt, "speed")
            val _columnIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "accuracy")
            val _result = mutableListOf<Point>()
            // step returns false after the last row, so a query with no rows gives an empty list.
            while (_stmt.step()) {
                _result.add(
                    Point(
                        _stmt.getLong(_columnIndexOfId),
                        _stmt.getLong(_columnIndexOfLegId),
                        _stmt.getLong(_columnIndexOfSort).toInt(),
                        _stmt.getDouble(_columnIndexOfLatitude),
                        _stmt.getDouble(_columnIndexOfLongitude),
                        _stmt.getDouble(_columnIndexOfAltitude),
                        _stmt.getDouble(_columnIndexOfSpeed).toFloat(),
                        _stmt.getDouble(_columnIndexOfAccuracy).toFloat()
                    )
                )
            }
            _result
        } finally {
            _stmt.close()
        }
    }

    companion object {
        /**
         * No type converters are needed because every column is bound and read as a number.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
