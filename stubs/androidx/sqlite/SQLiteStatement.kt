// Stand-in for AndroidX SQLite's SQLiteStatement (not served here): runs over android.database.sqlite.
package androidx.sqlite

/**
 * A prepared statement. Arguments are bound by 1-based index, columns are read by 0-based index.
 * step() runs the statement and moves to the next row; it returns false when there are no more rows.
 */
interface SQLiteStatement : AutoCloseable {
    fun bindBlob(index: Int, value: ByteArray)
    fun bindDouble(index: Int, value: Double)
    fun bindLong(index: Int, value: Long)
    fun bindText(index: Int, value: String)
    fun bindNull(index: Int)

    fun getDouble(index: Int): Double
    fun getLong(index: Int): Long
    fun getText(index: Int): String
    fun isNull(index: Int): Boolean

    fun getColumnCount(): Int
    fun getColumnName(index: Int): String

    /**
     * There is no reset() or clearBindings() here, unlike androidx.sqlite.
     */
    fun step(): Boolean
    override fun close()
}
