// Stand-in for AndroidX SQLite's SupportSQLiteProgram (not served here): receives a query's bound arguments.
package androidx.sqlite.db

/** Target of [SupportSQLiteQuery.bindTo]; indices are 1-based. */
interface SupportSQLiteProgram {
    fun bindNull(index: Int)
    fun bindLong(index: Int, value: Long)
    fun bindDouble(index: Int, value: Double)
    fun bindString(index: Int, value: String)
    fun bindBlob(index: Int, value: ByteArray)
}
