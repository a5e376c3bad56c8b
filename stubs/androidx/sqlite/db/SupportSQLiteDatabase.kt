// Stand-in for AndroidX SQLite's SupportSQLiteDatabase (not served here): runs over android.database.sqlite.
package androidx.sqlite.db

import android.content.ContentValues
import android.database.Cursor

/** The database as migrations and openHelper users see it. Bind arguments keep their types. */
interface SupportSQLiteDatabase {
    fun execSQL(sql: String)
    fun execSQL(sql: String, bindArgs: Array<out Any?>)
    fun query(query: String): Cursor
    fun query(query: String, bindArgs: Array<out Any?>): Cursor

    /** conflictAlgorithm is one of android.database.sqlite.SQLiteDatabase.CONFLICT_*. */
    fun insert(table: String, conflictAlgorithm: Int, values: ContentValues): Long
    fun update(
        table: String,
        conflictAlgorithm: Int,
        values: ContentValues,
        whereClause: String?,
        whereArgs: Array<out Any?>?,
    ): Int

    fun beginTransaction()
    fun setTransactionSuccessful()
    fun endTransaction()
    fun inTransaction(): Boolean

    val version: Int
    val pageSize: Long
    val maximumSize: Long
    val path: String?
}
