package app.db

import androidx.sqlite.driver.a_2
import db.b_2
import d1.d_2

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
    abstract fun migrate(db: d_2)

    /**
     * Should run the necessary migrations.
     *
     * This method by default delegates to [migrate] with the wrapped database when the
     * connection wraps one, otherwise it throws an exception.
     *
     * @param connection The connection to the database.
     */
    open fun migrate(connection: b_2) {
        // Subclasses that only implement migrate(d_2) work only with a_2 connections. Every other
        // connection throws NotImplementedError unless this method is overridden.
        if (connection is a_2) {
            return migrate(connection.a())
        } else {
            throw NotImplementedError(
                "Migration functionality with a provided SQLiteDriver requires overriding the migrate(SQLiteConnection) function."
            )
        }
    }
}
