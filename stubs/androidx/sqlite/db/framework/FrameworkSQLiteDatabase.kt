// Stand-in for AndroidX SQLite's FrameworkSQLiteDatabase (not served here): wraps android.database.sqlite.SQLiteDatabase.
package androidx.sqlite.db.framework

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.driver.bindValue
import androidx.sqlite.driver.queryWithArgs

internal class FrameworkSQLiteDatabase(private val db: SQLiteDatabase) : SupportSQLiteDatabase {
    override fun execSQL(sql: String) = db.execSQL(sql)

    @Suppress("UNCHECKED_CAST")
    override fun execSQL(sql: String, bindArgs: Array<out Any?>) =
        db.execSQL(sql, bindArgs as Array<Any?>)

    override fun query(query: String): Cursor = db.rawQuery(query, null)

    override fun query(query: String, bindArgs: Array<out Any?>): Cursor =
        db.queryWithArgs(query, bindArgs)

    override fun insert(table: String, conflictAlgorithm: Int, values: ContentValues): Long =
        db.insertWithOnConflict(table, null, values, conflictAlgorithm)

    override fun update(
        table: String,
        conflictAlgorithm: Int,
        values: ContentValues,
        whereClause: String?,
        whereArgs: Array<out Any?>?,
    ): Int {
        require(!values.isEmpty) { "Empty values" }
        val keys = values.keySet().toList()
        val sql = buildString {
            append("UPDATE ").append(CONFLICT_CLAUSES[conflictAlgorithm]).append(table).append(" SET ")
            append(keys.joinToString(",") { "$it=?" })
            if (!whereClause.isNullOrEmpty()) append(" WHERE ").append(whereClause)
        }
        // Any argument that is not null, a number, a Boolean or a ByteArray is bound as its
        // toString() text by bindValue, where the library's SimpleSQLiteQuery binding throws
        // IllegalArgumentException for such types.
        val args = keys.map { values.get(it) } + (whereArgs?.toList() ?: emptyList())
        return db.compileStatement(sql).use { statement ->
            args.forEachIndexed { i, value -> bindValue(statement, i + 1, value) }
            statement.executeUpdateDelete()
        }
    }

    override fun beginTransaction() = db.beginTransaction()
    override fun setTransactionSuccessful() = db.setTransactionSuccessful()
    override fun endTransaction() = db.endTransaction()
    override fun inTransaction(): Boolean = db.inTransaction()

    override val version: Int get() = db.version
    override val pageSize: Long get() = db.pageSize
    override val maximumSize: Long get() = db.maximumSize
    override val path: String? get() = db.path

    private companion object {
        // Indexed by SQLiteDatabase.CONFLICT_NONE (0) .. CONFLICT_REPLACE (5).
        val CONFLICT_CLAUSES =
            arrayOf("", "OR ROLLBACK ", "OR ABORT ", "OR FAIL ", "OR IGNORE ", "OR REPLACE ")
    }
}
