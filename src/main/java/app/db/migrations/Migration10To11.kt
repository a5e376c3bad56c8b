/*
 * Room migration from schema 10 to 11 that adds two columns to SimulationConfig in one
 * transaction: a nullable provider_type, and an ask_provider_type that every existing row gets as
 * 1.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.logging.Logger

class Migration10To11: Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Logger.info("Migrating database from version 10 to 11")

        try {
            database.beginTransaction()
            database.execSQL("ALTER TABLE SimulationConfig ADD COLUMN `provider_type` INTEGER DEFAULT NULL")
            database.execSQL("ALTER TABLE SimulationConfig ADD COLUMN `ask_provider_type` INTEGER NOT NULL DEFAULT 1")
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
