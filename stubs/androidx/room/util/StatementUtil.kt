// Stand-in for AndroidX Room's StatementUtil functions (not served here): finds result columns by name.
package androidx.room.util

import androidx.sqlite.SQLiteStatement

/**
 * Index of the result column called [name], or -1. When several columns share the name, the last
 * one wins, so `SELECT s.*, (...) AS total_distance` reads the computed value.
 */
fun getColumnIndex(stmt: SQLiteStatement, name: String): Int {
    for (i in stmt.getColumnCount() - 1 downTo 0) {
        if (stmt.getColumnName(i) == name) return i
    }
    return -1
}

/** Like [getColumnIndex], but throws IllegalArgumentException if there is none. */
fun getColumnIndexOrThrow(stmt: SQLiteStatement, name: String): Int {
    val index = getColumnIndex(stmt, name)
    if (index >= 0) return index
    val available = (0 until stmt.getColumnCount()).map { stmt.getColumnName(it) }
    throw IllegalArgumentException("Column '$name' does not exist. Available columns: $available")
}
