// Stand-in for AndroidX SQLite's SQLiteConnection (not served here): runs over android.database.sqlite.
package androidx.sqlite

/** A database connection that prepares statements. */
interface SQLiteConnection {
    /**
     * Unlike androidx.sqlite, this has no close().
     */
    fun prepare(sql: String): SQLiteStatement
}

/** Runs one SQL statement that returns no rows. */
fun SQLiteConnection.execSQL(sql: String) {
    prepare(sql).use { it.step() }
}
