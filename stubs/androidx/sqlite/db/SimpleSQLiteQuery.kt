// Stand-in for AndroidX SQLite's SimpleSQLiteQuery (not served here): SQL text with an array of arguments.
package androidx.sqlite.db

/** Arguments may be null, Long/Int/Short/Byte, Double/Float, Boolean (as 0/1), String or ByteArray. */
class SimpleSQLiteQuery(private val query: String, private val bindArgs: Array<out Any?>? = null) :
    SupportSQLiteQuery {
    override val sql: String get() = query
    override val argCount: Int get() = bindArgs?.size ?: 0

    override fun bindTo(statement: SupportSQLiteProgram) {
        bindArgs?.forEachIndexed { i, arg ->
            val index = i + 1
            when (arg) {
                null -> statement.bindNull(index)
                is ByteArray -> statement.bindBlob(index, arg)
                is Float, is Double -> statement.bindDouble(index, (arg as Number).toDouble())
                is Number -> statement.bindLong(index, arg.toLong())
                is Boolean -> statement.bindLong(index, if (arg) 1L else 0L)
                is String -> statement.bindString(index, arg)
                else -> throw IllegalArgumentException(
                    "Cannot bind $arg at index $index: supported types are null, numbers, Boolean, String, ByteArray")
            }
        }
    }
}
