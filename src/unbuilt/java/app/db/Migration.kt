package app.db

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.driver.SupportSQLiteConnection

/**
 * Defines a migration from one database version to another.
 */
abstract class Migration(
    /**
     * The start version of the database.
     */
    @JvmField
    val startVersion: Int,
    /**
     * The end version of the database after this migration is applied.
     */
    @JvmField
    val endVersion: Int
) {
    /**
     * Should run the necessary migrations.
     *
     * @param db The database to migrate.
     */
    abstract fun migrate(db: SupportSQLiteDatabase)

    /**
     * Should run the necessary migrations.
     *
     * This method by default delegates to [migrate] with the wrapped database when the
     * connection wraps one, otherwise it throws an exception.
     *
     * @param connection The connection to the database.
     */
    open fun migrate(connection: SQLiteConnection) {
        // Subclasses that only implement migrate(SupportSQLiteDatabase) work only with
        // SupportSQLiteConnection connections. Every other connection throws NotImplementedError
        // unless this method is overridden.
        if (connection is SupportSQLiteConnection) {
            return migrate(connection.db)
        } else {
            throw NotImplementedError(
                "Migration functionality with a provided SQLiteDriver requires overriding the migrate(SQLiteConnection) function."
            )
        }
    }
}
