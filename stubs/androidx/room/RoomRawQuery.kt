// Stand-in for AndroidX Room's RoomRawQuery (not served here): SQL text plus a function binding its arguments.
package androidx.room

import androidx.sqlite.SQLiteStatement

class RoomRawQuery(val sql: String, private val onBindStatement: (SQLiteStatement) -> Unit = {}) {
    fun getBindingFunction(): (SQLiteStatement) -> Unit = onBindStatement
}
