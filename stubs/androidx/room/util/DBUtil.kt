// Stand-in for AndroidX Room's DBUtil functions (not served here): runs DAO code on the database's connection.
package androidx.room.util

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import java.util.concurrent.Callable

/**
 * Runs [block] on the database's connection, opening the database first if needed. With
 * [inTransaction] it runs in a (possibly nested) transaction that rolls back if [block] throws.
 * [isReadOnly] is accepted but not enforced.
 */
@Suppress("UNUSED_PARAMETER")
fun <R> performBlocking(
    db: RoomDatabase,
    isReadOnly: Boolean,
    inTransaction: Boolean,
    block: (SQLiteConnection) -> R,
): R {
    // There is no main-thread check here; Room throws unless allowMainThreadQueries was set.
    val connection = db.connection()
    return if (inTransaction) db.runInTransaction(Callable { block(connection) }) else block(connection)
}

/** Drops the triggers Room creates to keep FTS tables in sync (named room_fts_content_sync_*). */
fun dropFtsSyncTriggers(connection: SQLiteConnection) {
    val names = connection.prepare(
        "SELECT name FROM sqlite_master WHERE type = 'trigger' AND name LIKE 'room\\_fts\\_content\\_sync\\_%' ESCAPE '\\'"
    ).use { statement ->
        buildList { while (statement.step()) add(statement.getText(0)) }
    }
    names.forEach { connection.execSQL("DROP TRIGGER IF EXISTS `$it`") }
}
