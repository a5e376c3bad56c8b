// Stand-in for AndroidX Room's EntityDeleteOrUpdateAdapter (not served here): prepares, binds and runs an entity DELETE or UPDATE.
package androidx.room

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

abstract class EntityDeleteOrUpdateAdapter<T> {
    /** The DELETE or UPDATE statement, keyed on the entity's primary key. */
    protected abstract fun createQuery(): String

    /** Binds the entity's fields (and its key for the WHERE clause). */
    protected abstract fun bind(statement: SQLiteStatement, entity: T)

    /** Runs the statement for one entity; returns the number of rows changed. */
    fun handle(connection: SQLiteConnection, entity: T): Int {
        connection.prepare(createQuery()).use { statement ->
            bind(statement, entity)
            statement.step()
        }
        return connection.prepare("SELECT changes()").use { statement ->
            statement.step()
            statement.getLong(0).toInt()
        }
    }
}
