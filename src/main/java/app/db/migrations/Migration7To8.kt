/*
 * Room migration from schema 7 to 8 that gives every Part its own speed, accuracy and altitude
 * settings, then changes the type codes in SimulationConfig, all in one transaction.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.logging.Logger

class Migration7To8: Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Logger.info("Migrating database from version 6 to 7")

        try {
            database.beginTransaction()
            // Existing parts receive these defaults: all types 0, speed 50.0, accuracy base 2.0
            // and delta 4.0, altitude 0.0.
            database.execSQL("ALTER TABLE `Part` ADD `speed_type` INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE `Part` ADD `speed` REAL NOT NULL DEFAULT 50.0")
            database.execSQL("ALTER TABLE `Part` ADD `accuracy_type` INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE `Part` ADD `accuracy_base` REAL NOT NULL DEFAULT 2.0")
            database.execSQL("ALTER TABLE `Part` ADD `accuracy_delta` REAL NOT NULL DEFAULT 4.0")
            database.execSQL("ALTER TABLE `Part` ADD `altitude_type` INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE `Part` ADD `altitude` REAL NOT NULL DEFAULT 0.0")

            // Each of the three type columns moves from 0 to 1; rows holding any other value are
            // left unchanged.
            database.execSQL("UPDATE `SimulationConfig` SET `speed_type` = 1 WHERE `speed_type` = 0")
            database.execSQL("UPDATE `SimulationConfig` SET `accuracy_type` = 1 WHERE `accuracy_type` = 0")
            database.execSQL("UPDATE `SimulationConfig` SET `altitude_type` = 1 WHERE `altitude_type` = 0")
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
