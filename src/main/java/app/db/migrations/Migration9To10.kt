/*
 * Moves the schema from version 9 to 10 in one transaction. First, for each part whose speed,
 * accuracy or altitude type is 0, it copies the matching value from its simulation's config, and
 * then lowers every type by one. Next it rebuilds SimulationConfig and Part, replacing
 * `accuracy_base` and `accuracy_delta` with `accuracy_from` and `accuracy_to`. Finally it sets
 * every accuracy type to 1. The steps must run in this order: the copies read the old type codes
 * before the shift changes them, and both read the old columns before the rebuild drops them.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.logging.Logger

class Migration9To10 : Migration(9, 10) {

    override fun migrate(database: SupportSQLiteDatabase) {
        Logger.info("Migrating database from version 9 to 10")
        database.beginTransaction()
        try {
            // Copy config values into parts whose behavior type is 0, then shift all behavior types down by one
            database.execSQL("UPDATE Part SET speed = (SELECT c.speed FROM SimulationConfig c WHERE c.simulation_id = Part.simulation_id) WHERE speed_type = 0")
            database.execSQL("UPDATE Part SET accuracy_base = (SELECT c.accuracy_base FROM SimulationConfig c WHERE c.simulation_id = Part.simulation_id) WHERE accuracy_type = 0")
            database.execSQL("UPDATE Part SET accuracy_delta = (SELECT c.accuracy_delta FROM SimulationConfig c WHERE c.simulation_id = Part.simulation_id) WHERE accuracy_type = 0")
            database.execSQL("UPDATE Part SET altitude = (SELECT c.altitude FROM SimulationConfig c WHERE c.simulation_id = Part.simulation_id) WHERE altitude_type = 0")
            // Old type codes 0, 1 and 2 become 0, 0 and 1. MAX keeps type 0 at 0 instead of
            // letting it fall to -1.
            database.execSQL("UPDATE Part SET speed_type = MAX(0, speed_type - 1), accuracy_type = MAX(0, accuracy_type - 1), altitude_type = MAX(0, altitude_type - 1)")
            database.execSQL("UPDATE SimulationConfig SET speed_type = MAX(0, speed_type - 1), accuracy_type = MAX(0, accuracy_type - 1), altitude_type = MAX(0, altitude_type - 1)")

            // The old table is renamed aside so that a new table with the target columns can take
            // its name. Rows are then copied across and the renamed table is dropped.
            database.execSQL("ALTER TABLE SimulationConfig RENAME TO SimulationConfig_temp")
            // After the rename the index keeps its name and stays on the renamed table, so it is
            // dropped here to free the name for the new table's index.
            database.execSQL("DROP INDEX idx_simulationConfig_simulation_id")
            database.execSQL("CREATE TABLE `SimulationConfig` (`simulation_id` INTEGER NOT NULL, `speed_type` INTEGER NOT NULL, `speed` REAL NOT NULL, `accuracy_type` INTEGER NOT NULL, `accuracy_from` REAL NOT NULL, `accuracy_to` REAL NOT NULL, `altitude_type` INTEGER NOT NULL, `altitude` REAL NOT NULL, `loop` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`simulation_id`) REFERENCES `Simulation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("CREATE INDEX `idx_simulationConfig_simulation_id` ON `SimulationConfig` (`simulation_id`)")
            // Row ids are copied unchanged. Base 5 with delta 8 gives from = max(0, -3) = 0 and to
            // = 13, so the lower bound never goes negative.
            database.execSQL("INSERT INTO `SimulationConfig` (simulation_id, speed_type, speed, accuracy_type, accuracy_from, accuracy_to, altitude_type, altitude, loop, id) SELECT simulation_id, speed_type, speed, accuracy_type, max(0, accuracy_base - accuracy_delta), max(0, `accuracy_base` + `accuracy_delta`), altitude_type, altitude, loop, id FROM SimulationConfig_temp")
            database.execSQL("DROP TABLE SimulationConfig_temp")

            database.execSQL("ALTER TABLE Part RENAME TO Part_temp")
            database.execSQL("DROP INDEX idx_part_simulation_id")
            database.execSQL("CREATE TABLE `Part` (`simulation_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `address` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `pause` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `itinerary_mode` INTEGER NOT NULL, `speed_type` INTEGER NOT NULL, `speed` REAL NOT NULL, `accuracy_type` INTEGER NOT NULL, `accuracy_from` REAL NOT NULL, `accuracy_to` REAL NOT NULL, `altitude_type` INTEGER NOT NULL, `altitude` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`simulation_id`) REFERENCES `Simulation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            // Unlike the single-column config index, this index covers `sort` as well as
            // `simulation_id`.
            database.execSQL("CREATE INDEX `idx_part_simulation_id` ON `Part` (`simulation_id`, `sort`)")
            // Applies the same from/to conversion as the config copy, for example base 10 and
            // delta 2 give 8 and 12.
            database.execSQL("INSERT INTO `Part` (simulation_id, type, sort, address, latitude, longitude, pause, distance, itinerary_mode, speed_type, speed, accuracy_type, accuracy_from, accuracy_to, altitude_type, altitude, id) SELECT simulation_id, type, sort, address, latitude, longitude, pause, distance, itinerary_mode, speed_type, speed, accuracy_type, max(0, accuracy_base - accuracy_delta), max(0, `accuracy_base` + `accuracy_delta`), altitude_type, altitude, id FROM Part_temp")
            database.execSQL("DROP TABLE Part_temp")

            // Set the accuracy type of every part and config to 1
            database.execSQL("UPDATE Part SET `accuracy_type` = 1")
            // Overwrites the accuracy types just copied into both tables, so the old accuracy type
            // only matters through the value copy made earlier.
            database.execSQL("UPDATE SimulationConfig SET `accuracy_type` = 1")

            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

    }

}
