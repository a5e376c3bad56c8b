// Stand-in for AndroidX Room's RoomSQLiteQuery (not served here): a copy of a SupportSQLiteQuery's SQL and arguments.
package androidx.room

import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Unlike Room's class, which implements SupportSQLiteQuery and is pooled through acquire and
 * release, this stub is only built by copyFrom and pools nothing.
 */
class RoomSQLiteQuery private constructor(val sql: String) : SupportSQLiteProgram {
    // 1-based index -> Long, Double, String, ByteArray or null.
    private val args = sortedMapOf<Int, Any?>()

    override fun bindNull(index: Int) { args[index] = null }
    override fun bindLong(index: Int, value: Long) { args[index] = value }
    override fun bindDouble(index: Int, value: Double) { args[index] = value }
    override fun bindString(index: Int, value: String) { args[index] = value }
    override fun bindBlob(index: Int, value: ByteArray) { args[index] = value.copyOf() }

    fun toRoomRawQuery(): RoomRawQuery {
        val bound = args.toMap()
        return RoomRawQuery(sql) { statement ->
            bound.forEach { (index, value) ->
                when (value) {
                    null -> statement.bindNull(index)
                    is Long -> statement.bindLong(index, value)
                    is Double -> statement.bindDouble(index, value)
                    is String -> statement.bindText(index, value)
                    is ByteArray -> statement.bindBlob(index, value)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun copyFrom(supportSQLiteQuery: SupportSQLiteQuery): RoomSQLiteQuery =
            RoomSQLiteQuery(supportSQLiteQuery.sql).also { supportSQLiteQuery.bindTo(it) }
    }
}
