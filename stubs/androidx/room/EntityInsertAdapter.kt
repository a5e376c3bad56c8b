// Stand-in for AndroidX Room's EntityInsertAdapter (not served here): prepares, binds and runs an entity INSERT.
package androidx.room

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

abstract class EntityInsertAdapter<T> {
    /** The INSERT statement, with one `?` per bound column. */
    protected abstract fun createQuery(): String

    /** Binds the entity's fields onto the prepared INSERT. */
    protected abstract fun bind(statement: SQLiteStatement, entity: T)

    /** Inserts the entity; returns its rowid, or -1 when no row was inserted (e.g. OR IGNORE). */
    fun insertAndReturnId(connection: SQLiteConnection, entity: T): Long {
        connection.prepare(createQuery()).use { statement ->
            bind(statement, entity)
            statement.step()
        }
        return connection.prepare("SELECT changes(), last_insert_rowid()").use { statement ->
            statement.step()
            if (statement.getLong(0) == 0L) -1L else statement.getLong(1)
        }
    }

    /** Inserts each entity in order; returns their rowids in the same order. */
    fun insertAndReturnIdsArray(connection: SQLiteConnection, entities: Array<out T>): LongArray =
        LongArray(entities.size) { insertAndReturnId(connection, entities[it]) }

    fun insertAndReturnIdsArray(connection: SQLiteConnection, entities: Collection<T>): LongArray {
        val iterator = entities.iterator()
        return LongArray(entities.size) { insertAndReturnId(connection, iterator.next()) }
    }
}
