/*
 * Room migration from schema 11 to 12 that rebuilds Point, Part and SimulationConfig by renaming
 * each old table, creating the new layout, copying the rows across and dropping the renamed copy.
 * Part and SimulationConfig trade their separate speed, accuracy and altitude type and value
 * columns for single text behavior columns, and Point keeps one accuracy value. All steps share
 * one transaction, so a failing statement leaves the version-11 tables in place.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.logging.Logger

class Migration11To12: Migration(11, 12) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Logger.info("Migrating database from version $startVersion to $endVersion")

        try {
            database.beginTransaction()

            // Migrate Point
            database.execSQL("ALTER TABLE Point RENAME TO Point_temp")
            // Renaming keeps this index under its old name on Point_temp, so it must be dropped
            // first or the CREATE INDEX below would clash with it.
            database.execSQL("DROP INDEX idx_point_part_id")
            database.execSQL("CREATE TABLE `Point` (`part_id` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `speed` REAL NOT NULL, `accuracy` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`part_id`) REFERENCES `Part`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )")
            database.execSQL("CREATE INDEX `idx_point_part_id` ON `Point` (`part_id`, `sort`)")
            // Ids are copied unchanged and accuracy takes the old accuracy_base value;
            // accuracy_delta is not carried over.
            database.execSQL("INSERT INTO `Point` (`part_id`,`sort`,`latitude`,`longitude`,`altitude`,`speed`,`accuracy`,`id`) SELECT `part_id`,`sort`,`latitude`,`longitude`,`altitude`,`speed`,`accuracy_base`,`id` FROM Point_temp")
            database.execSQL("DROP TABLE Point_temp")

            // Migrate Part
            database.execSQL("ALTER TABLE Part RENAME TO Part_temp")
            database.execSQL("DROP INDEX idx_part_simulation_id")
            database.execSQL("CREATE TABLE `Part` (`simulation_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `address` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `pause` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `itinerary_mode` INTEGER NOT NULL, `speed_behavior` TEXT NOT NULL, `accuracy_behavior` TEXT NOT NULL, `altitude_behavior` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`simulation_id`) REFERENCES `Simulation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("CREATE INDEX `idx_part_simulation_id` ON `Part` (`simulation_id`, `sort`)")
            // Each type code becomes a text behavior: type 0 gives 'fixed:' plus the value, any
            // other speed or altitude type gives 'recorded', and any other accuracy type gives
            // 'random:from:to'. For example, accuracy_type 1 with accuracy_from 2.0 and
            // accuracy_to 4.0 gives 'random:2.0:4.0'.
            database.execSQL("INSERT INTO `Part` (`simulation_id`,`type`,`sort`,`address`,`latitude`,`longitude`,`altitude`,`pause`,`distance`,`itinerary_mode`,`speed_behavior`,`accuracy_behavior`,`altitude_behavior`,`id`) SELECT `simulation_id`,`type`,`sort`,`address`,`latitude`,`longitude`,`altitude`,`pause`,`distance`,`itinerary_mode`,CASE speed_type WHEN 0 THEN 'fixed:' || `speed` ELSE 'recorded' END,CASE accuracy_type WHEN 0 THEN 'fixed:' || `accuracy_from` ELSE 'random:' || `accuracy_from` || ':' || `accuracy_to` END,CASE altitude_type WHEN 0 THEN 'fixed:' || `altitude` ELSE 'recorded' END,`id` FROM Part_temp")
            database.execSQL("DROP TABLE Part_temp")
            // Every part's altitude is set to 0 after the copy, whatever the old value was.
            database.execSQL("UPDATE Part SET altitude = 0")

            // Migrate SimulationConfig
            database.execSQL("ALTER TABLE SimulationConfig RENAME TO SimulationConfig_temp")
            database.execSQL("DROP INDEX idx_simulationConfig_simulation_id")
            database.execSQL("CREATE TABLE `SimulationConfig` (`simulation_id` INTEGER NOT NULL, `speed_behavior` TEXT NOT NULL, `accuracy_behavior` TEXT NOT NULL, `altitude_behavior` TEXT NOT NULL, `loop` INTEGER NOT NULL, `provider_type` INTEGER, `ask_provider_type` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`simulation_id`) REFERENCES `Simulation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("CREATE INDEX `idx_simulationConfig_simulation_id` ON `SimulationConfig` (`simulation_id`)")
            // Uses the same encoding as Part; loop and both provider columns copy straight across.
            database.execSQL("INSERT INTO `SimulationConfig` (`simulation_id`,`speed_behavior`,`accuracy_behavior`,`altitude_behavior`,`loop`,`provider_type`,`ask_provider_type`,`id`) SELECT `simulation_id`,CASE speed_type WHEN 0 THEN 'fixed:' || `speed` ELSE 'recorded' END,CASE accuracy_type WHEN 0 THEN 'fixed:' || `accuracy_from` ELSE 'random:' || `accuracy_from` || ':' || `accuracy_to` END,CASE altitude_type WHEN 0 THEN 'fixed:' || `altitude` ELSE 'recorded' END,`loop`,`provider_type`,`ask_provider_type`,`id` FROM SimulationConfig_temp")
            database.execSQL("DROP TABLE SimulationConfig_temp")

            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
