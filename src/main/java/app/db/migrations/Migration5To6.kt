/*
 * Room migration from schema 5 to 6 that adds an itineraryMode integer column to itineraryinfo
 * inside a transaction; existing rows read it as 1.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.logging.Logger

class Migration5To6: Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Logger.info("Migrating database from version 5 to 6")

        try {
            database.beginTransaction()
            database.execSQL("ALTER TABLE `itineraryinfo` ADD COLUMN `itineraryMode` INTEGER DEFAULT 1")
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
