// Stand-in for AndroidX Room's open helper (not served here): creates, migrates and opens the file with android.database.sqlite.SQLiteOpenHelper.
package androidx.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase
import androidx.sqlite.driver.AndroidSQLiteConnection
import androidx.sqlite.execSQL

/**
 * Opens the database at the delegate's version. New file: createAllTables + onCreate. Other
 * version: the chain of migrations (then onPostMigrate and schema validation), or, failing that,
 * a destructive recreation if the old version allows it, else IllegalStateException. Every open:
 * onOpen. Create and migrate run in one transaction, so a failure leaves the file as it was.
 */
internal class RoomOpenHelper(
    context: Context,
    name: String?,
    private val delegate: RoomOpenDelegate,
    private val migrations: List<Migration>,
    private val destructiveFrom: Set<Int>,
) : SupportSQLiteOpenHelper {
    private val helper = object : SQLiteOpenHelper(context, name, null, delegate.version) {
        // This stub writes no identity hash on create, unlike Room, which stores it in
        // room_master_table.
        override fun onCreate(db: SQLiteDatabase) {
            val connection = AndroidSQLiteConnection(db)
            delegate.createAllTables(connection)
            delegate.onCreate(connection)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            migrate(db, oldVersion, newVersion)

        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            migrate(db, oldVersion, newVersion)

        // This stub does not check the identity hash on open; Room throws when the stored hash
        // does not match the schema.
        override fun onOpen(db: SQLiteDatabase) = delegate.onOpen(AndroidSQLiteConnection(db))
    }

    override val databaseName: String? get() = helper.databaseName

    override val writableDatabase: SupportSQLiteDatabase
        get() = FrameworkSQLiteDatabase(helper.writableDatabase)

    fun frameworkDatabase(): SQLiteDatabase = helper.writableDatabase

    fun connection(): SQLiteConnection = AndroidSQLiteConnection(helper.writableDatabase)

    override fun close() = helper.close()

    private fun migrate(db: SQLiteDatabase, from: Int, to: Int) {
        val connection = AndroidSQLiteConnection(db)
        val path = findPath(from, to)
        if (path != null) {
            delegate.onPreMigrate(connection)
            val supportDb = FrameworkSQLiteDatabase(db)
            path.forEach { it.migrate(supportDb) }
            delegate.onPostMigrate(connection)
            val result = delegate.onValidateSchema(connection)
            check(result.isValid) { "Migration didn't properly handle: ${result.expectedFoundMsg}" }
            writeIdentityHash(connection)
        } else if (from in destructiveFrom) {
            delegate.dropAllTables(connection)
            dropRemainingTables(connection)
            delegate.createAllTables(connection)
            delegate.onCreate(connection)
        } else {
            throw IllegalStateException(
                "A migration from $from to $to was required but not found. Please provide the " +
                    "necessary Migration path via RoomDatabase.Builder.addMigrations(...) or allow " +
                    "for destructive migrations via RoomDatabase.Builder.fallbackToDestructiveMigrationFrom(...)."
            )
        }
    }

    /** Migrations leading from [from] to [to], preferring the longest steps; null if none. */
    private fun findPath(from: Int, to: Int): List<Migration>? {
        if (from == to) return emptyList()
        val upward = to > from
        val steps = migrations
            .filter { it.startVersion == from && if (upward) it.endVersion in from + 1..to else it.endVersion in to until from }
            .sortedBy { if (upward) -it.endVersion else it.endVersion }
        for (step in steps) {
            val rest = findPath(step.endVersion, to) ?: continue
            return listOf(step) + rest
        }
        return null
    }

    /** Drops the tables the old version left that dropAllTables does not know about. */
    private fun dropRemainingTables(connection: SQLiteConnection) {
        val tables = connection.prepare(
            "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' " +
                "AND name NOT IN ('android_metadata', 'room_master_table')"
        ).use { statement ->
            buildList { while (statement.step()) add(statement.getText(0)) }
        }
        tables.forEach { connection.execSQL("DROP TABLE IF EXISTS `${it.replace("`", "``")}`") }
    }

    private fun writeIdentityHash(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.prepare("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)").use {
            it.bindText(1, delegate.identityHash)
            it.step()
        }
    }
}
