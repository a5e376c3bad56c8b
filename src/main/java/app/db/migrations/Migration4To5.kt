/*
 * Room migration from schema 4 to 5 that adds an integer altitude column, defaulting to 0, to both
 * the leg and itineraryinfo tables within a single transaction.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.logging.Logger

class Migration4To5: Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Logger.info("Migrating database from version 4, 5")

        try {
            database.beginTransaction()
            database.execSQL("ALTER TABLE `leg` ADD COLUMN `altitude` INTEGER DEFAULT 0")
            database.execSQL("ALTER TABLE `itineraryinfo` ADD COLUMN `altitude` INTEGER DEFAULT 0")
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
