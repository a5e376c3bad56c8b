// Stand-in for AndroidX SQLite's Android driver connection (not served here): runs over android.database.sqlite.
package androidx.sqlite.driver

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteProgram
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/** A connection over a framework database; transactions are the framework's (per thread). */
internal class AndroidSQLiteConnection(val db: SQLiteDatabase) : SQLiteConnection {
    override fun prepare(sql: String): SQLiteStatement = AndroidSQLiteStatement(db, sql)
}

/** Binds one value with its own SQLite type (numbers are not turned into text). */
internal fun bindValue(program: SQLiteProgram, index: Int, value: Any?) {
    when (value) {
        null -> program.bindNull(index)
        is ByteArray -> program.bindBlob(index, value)
        is Float, is Double -> program.bindDouble(index, (value as Number).toDouble())
        is Number -> program.bindLong(index, value.toLong())
        is Boolean -> program.bindLong(index, if (value) 1L else 0L)
        else -> program.bindString(index, value.toString())
    }
}

/** Runs a query with typed arguments (rawQuery(sql, String[]) would bind them all as text). */
internal fun SQLiteDatabase.queryWithArgs(sql: String, args: Array<out Any?>): Cursor =
    rawQueryWithFactory(
        { _, driver, editTable, query ->
            args.forEachIndexed { i, value -> bindValue(query, i + 1, value) }
            SQLiteCursor(driver, editTable, query)
        },
        sql, null, "",
    )

private val QUERY_WORDS = setOf("SELECT", "PRAGMA", "WITH", "EXPLAIN", "VALUES")

private class AndroidSQLiteStatement(private val db: SQLiteDatabase, private val sql: String) :
    SQLiteStatement {
    private val isQuery = sql.trimStart(' ', '\t', '\n', '\r', '(')
        .takeWhile { it.isLetter() }.uppercase() in QUERY_WORDS
    private val args = ArrayList<Any?>()
    private var cursor: Cursor? = null

    private fun bind(index: Int, value: Any?) {
        require(index >= 1) { "Bind index $index is out of range (1-based)" }
        while (args.size < index) args.add(null)
        args[index - 1] = value
        // A new argument means the query runs again from the start.
        cursor?.close()
        cursor = null
    }

    override fun bindBlob(index: Int, value: ByteArray) = bind(index, value)
    override fun bindDouble(index: Int, value: Double) = bind(index, value)
    override fun bindLong(index: Int, value: Long) = bind(index, value)
    override fun bindText(index: Int, value: String) = bind(index, value)
    override fun bindNull(index: Int) = bind(index, null)

    private fun cursor(): Cursor {
        check(isQuery) { "Statement returns no rows: $sql" }
        return cursor ?: db.queryWithArgs(sql, args.toTypedArray()).also { cursor = it }
    }

    private fun row(): Cursor {
        val c = cursor()
        check(c.position >= 0 && !c.isAfterLast) { "No current row; call step() first" }
        return c
    }

    override fun getDouble(index: Int): Double = row().getDouble(index)
    override fun getLong(index: Int): Long = row().getLong(index)
    override fun getText(index: Int): String =
        row().getString(index) ?: throw IllegalStateException(
            "Column $index ('${row().getColumnName(index)}') is NULL; check isNull() first")
    override fun isNull(index: Int): Boolean = row().isNull(index)

    override fun getColumnCount(): Int = if (isQuery) cursor().columnCount else 0
    override fun getColumnName(index: Int): String = cursor().getColumnName(index)

    override fun step(): Boolean {
        if (isQuery) return cursor().moveToNext()
        db.compileStatement(sql).use { statement ->
            args.forEachIndexed { i, value -> bindValue(statement, i + 1, value) }
            statement.executeUpdateDelete()
        }
        return false
    }

    // Only the cursor is dropped, so the statement stays usable and a later step runs the query
    // again; the library's statement throws once it is closed.
    override fun close() {
        cursor?.close()
        cursor = null
    }
}
