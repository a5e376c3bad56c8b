// Stand-in for AndroidX SQLite's SupportSQLiteOpenHelper (not served here): runs over android.database.sqlite.
package androidx.sqlite.db

interface SupportSQLiteOpenHelper {
    /** The file name given to the builder (null for an in-memory database). */
    val databaseName: String?

    /** Opens the database on first use (creating or migrating it). */
    val writableDatabase: SupportSQLiteDatabase

    fun close()
}
