/*
 * Room migration from schema 6 to 7 that moves data from the itinerary, itineraryinfo and leg
 * tables into Simulation, SimulationConfig, Part and Point. migrate creates the new tables, then
 * migrateSimulations walks each itineraryinfo row, writes one Simulation and one SimulationConfig,
 * and calls migrateItineraryParts. That method turns stored waypoints and legs into Part rows and
 * each leg's JSON point list into Point rows, with every Part written through insertPart. Old
 * tables are dropped and indexes built only after copying, all inside one transaction.
 */
package app.db.migrations

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.logging.Logger
import app.db.getFloatOrNull
import app.db.getIntOrNull
import app.db.getLongOrNull
import app.db.getStringOrNull
import org.json.JSONArray
import org.threeten.bp.LocalDateTime
import org.threeten.bp.chrono.IsoChronology
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder

class Migration6To7: Migration(6, 7) {
    /**
     * Writes the migrated dates in ISO form, with a T between date and time.
     */
    private val isoDateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME
    /**
     * Reads the old stored dates, which put a space between date and time; an offset and a
     * bracketed zone id may follow, and text that does not match makes parse throw.
     */
    private val dateTimeFormatter = DateTimeFormatterBuilder()
        .parseCaseInsensitive()
        .append(DateTimeFormatter.ISO_LOCAL_DATE)
        .appendLiteral(' ')
        .append(DateTimeFormatter.ISO_LOCAL_TIME)
        .optionalStart()
        .appendOffsetId()
        .optionalStart()
        .appendLiteral('[')
        .parseCaseSensitive()
        .appendZoneRegionId()
        .appendLiteral(']')
        .toFormatter()
        .withChronology(IsoChronology.INSTANCE)

    /**
     * Inserts one Part row and returns its new row id, which callers use as part_id for Point
     * rows; CONFLICT_ABORT makes a constraint failure abort the statement instead of replacing a
     * row. No address is set.
     */
    private fun insertPart(
        db: SupportSQLiteDatabase,
        type: Int,
        simulationId: Long,
        sort: Int,
        latitude: Double,
        longitude: Double,
        pause: Long,
        distance: Long,
        itineraryMode: Int
    ): Long {
        val values = ContentValues().apply {
            put("simulation_id", simulationId)
            put("type", type)
            put("sort", sort)
            put("latitude", latitude)
            put("longitude", longitude)
            put("pause", pause)
            put("distance", distance)
            put("itinerary_mode", itineraryMode)
        }

        return db.insert("Part", SQLiteDatabase.CONFLICT_ABORT, values)
    }

    private fun insertLegPart(
        db: SupportSQLiteDatabase,
        simulationId: Long,
        sort: Int,
        distance: Long,
        itineraryMode: Int
    ): Long {
        // Leg parts have type 1, no coordinates and no pause; only distance and itinerary mode
        // carry over.
        return insertPart(
            db,
            1,
            simulationId,
            sort,
            0.0,
            0.0,
            0,
            distance,
            itineraryMode
        )
    }

    private fun insertItineraryPart(
        db: SupportSQLiteDatabase,
        simulationId: Long,
        sort: Int,
        latitude: Double,
        longitude: Double
    ): Long {
        return insertPart(
            db,
            0,
            simulationId,
            sort,
            latitude,
            longitude,
            0,
            -1,
            0
        )
    }

    /**
     * Waypoints and legs share one sort sequence per simulation: waypoint index i gets sort i*2
     * and leg n, counted from 0, gets n*2+1. Three waypoints and two legs therefore sort as
     * waypoint 0, leg 1, waypoint 2, leg 3, waypoint 4.
     */
    private fun migrateItineraryParts(db: SupportSQLiteDatabase, simulationId: Long, itineraryMode: Int) {
        Logger.info("Migrating parts for simulation %d", simulationId)
        // The itinerary row is looked up by the simulation id, which works because
        // migrateSimulations inserts each Simulation with its old itinerary_id as id.
        db.query("SELECT * FROM itinerary WHERE id = ?", arrayOf(simulationId)).use { cursor ->
            while (cursor.moveToNext()) {
                val waypointsString = cursor.getStringOrNull("waypoints")

                if (waypointsString != null) {
                    val waypointsJson = JSONArray(waypointsString)

                    for (i in 0 until waypointsJson.length()) {
                        // Entries that are not JSON objects are skipped but still use up their
                        // index, leaving a gap in the even sort values.
                        val waypointJson = waypointsJson.optJSONObject(i) ?: continue
                        val latitude = waypointJson.optDouble("latitude", 0.0)
                        val longitude = waypointJson.optDouble("longitude", 0.0)

                        insertItineraryPart(db, simulationId, i * 2, latitude, longitude)
                    }
                } else {
                    // An itinerary with no waypoints JSON still gets one waypoint part at 0,0 with
                    // sort 0.
                    insertItineraryPart(db, simulationId, 0, 0.0, 0.0)
                }
            }
        }

        Logger.info("Migrating leg and points for simulation %d", simulationId)
        db.query("SELECT * FROM leg WHERE itinerary_id = ?", arrayOf(simulationId)).use { cursor ->
            var sort = 0
            while (cursor.moveToNext()) {
                // A missing distance is stored as 0.
                val distance = cursor.getLongOrNull("distance") ?: 0L
                Logger.trace("Migrating leg for simulation %d", simulationId)

                // Legs take the odd sort values between the waypoints
                val partId = insertLegPart(db, simulationId, (sort * 2) + 1, distance, itineraryMode)

                val pointsString = cursor.getStringOrNull("points")
                if (pointsString != null) {
                    val pointsJson = JSONArray(pointsString)
                    Logger.trace("Migrating %d points for leg %d on simulation %d", pointsJson.length(), partId, simulationId)

                    for (i in 0 until pointsJson.length()) {
                        val pointJson = pointsJson.optJSONObject(i) ?: continue
                        val latitude = pointJson.optDouble("latitude", 0.0)
                        val longitude = pointJson.optDouble("longitude", 0.0)

                        val values = ContentValues().apply {
                            put("part_id", partId)
                            // Point sort restarts at 0 for each leg and follows the JSON index, so
                            // skipped entries leave gaps.
                            put("sort", i)
                            put("latitude", latitude)
                            put("longitude", longitude)
                            // Altitude, speed and both accuracy fields start at zero for every
                            // migrated point.
                            put("altitude", 0.0)
                            put("speed", 0)
                            put("accuracy_base", 0)
                            put("accuracy_delta", 0)
                        }

                        db.insert("Point", SQLiteDatabase.CONFLICT_ABORT, values)
                    }
                }
                sort++
            }
        }
    }

    /**
     * Copies each itineraryinfo row into a Simulation and a SimulationConfig with the same id,
     * then migrates that simulation's parts and points before moving to the next row.
     */
    private fun migrateSimulations(db: SupportSQLiteDatabase) {
        Logger.info("Migrating simulations")
        db.query("SELECT * FROM itineraryinfo").use { cursor ->
            while (cursor.moveToNext()) {
                // A null itinerary_id throws here, so setTransactionSuccessful never runs and
                // endTransaction rolls back the whole migration.
                val id = cursor.getLongOrNull("itinerary_id")!!
                Logger.trace("Migrating simulation %d", id)

                var creationDate: LocalDateTime
                try {
                    // A missing or unparseable creation date falls back to the current time, while
                    // an unparseable update date below becomes null.
                    creationDate = LocalDateTime.parse(cursor.getStringOrNull("creationDate"), dateTimeFormatter)
                } catch (e: Exception) {
                    creationDate = LocalDateTime.now()
                }

                var updateDate: LocalDateTime?
                try {
                    updateDate = LocalDateTime.parse(cursor.getStringOrNull("updatedDate"), dateTimeFormatter)
                } catch (e: Exception) {
                    updateDate = null
                };
                val name = cursor.getStringOrNull("name")
                val itineraryMode = cursor.getIntOrNull("itineraryMode") ?: 0
                val speed = cursor.getFloatOrNull("speed")
                val accuracyBase = cursor.getFloatOrNull("accuracyBase")
                val accuracyDelta = cursor.getFloatOrNull("accuracyDelta")
                val altitude = cursor.getFloatOrNull("altitude")
                val totalDistance = cursor.getLongOrNull("distance")
                val playCounter = cursor.getLongOrNull("playCounter")

                val values = ContentValues().apply {
                    put("id", id)
                    put("creation_date", isoDateTimeFormatter.format(creationDate))
                    put("update_date", if (updateDate != null) isoDateTimeFormatter.format(updateDate) else null)
                    put("name", name)
                    put("favorite", 0)
                    put("play_counter", playCounter)
                    put("total_distance", totalDistance)
                }

                // Because id is given explicitly, the returned row id equals the old itinerary_id,
                // and that value keys the config and the part queries.
                val simulationId = db.insert("Simulation", SQLiteDatabase.CONFLICT_ABORT, values)

                val configValues = ContentValues().apply {
                    // The config shares the simulation's id, giving exactly one config per
                    // simulation.
                    put("id", simulationId)
                    put("simulation_id", simulationId)
                    put("speed_type", 0)
                    // The old speed is multiplied by 3.6, so 10 becomes 36; a missing speed
                    // becomes 50.
                    put("speed", if (speed != null) speed * 3.6f else 50f)
                    put("accuracy_type", 0)
                    put("accuracy_base", accuracyBase)
                    put("accuracy_delta", accuracyDelta)
                    put("altitude_type", 0)
                    put("altitude", altitude)
                }

                db.insert("SimulationConfig", SQLiteDatabase.CONFLICT_ABORT, configValues)

                // Runs inside the cursor loop, so parts are written while itineraryinfo is still
                // being read.
                migrateItineraryParts(db, simulationId, itineraryMode)
            }
        }
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        Logger.info("Migrating database from version 6 to 7")

        try {
            database.beginTransaction()
            database.execSQL("CREATE TABLE IF NOT EXISTS `Simulation` (`name` TEXT NOT NULL, `creation_date` TEXT NOT NULL, `update_date` TEXT, `play_counter` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `total_distance` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            database.execSQL("CREATE TABLE IF NOT EXISTS `SimulationConfig` (`simulation_id` INTEGER NOT NULL, `speed_type` INTEGER NOT NULL, `speed` REAL NOT NULL, `accuracy_type` INTEGER NOT NULL, `accuracy_base` REAL NOT NULL, `accuracy_delta` REAL NOT NULL, `altitude_type` INTEGER NOT NULL, `altitude` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`simulation_id`) REFERENCES `Simulation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("CREATE TABLE IF NOT EXISTS `Part` (`simulation_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `address` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `pause` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `itinerary_mode` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`simulation_id`) REFERENCES `Simulation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("CREATE TABLE IF NOT EXISTS `Point` (`part_id` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `speed` REAL NOT NULL, `accuracy_base` REAL NOT NULL, `accuracy_delta` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`part_id`) REFERENCES `Part`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )")
            // Created here because the migration writes an identity hash into it below.
            database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")

            // Copying must happen after the new tables exist and before the old tables are dropped
            // below.
            migrateSimulations(database)

            database.execSQL("DROP TABLE leg")
            database.execSQL("DROP TABLE itineraryinfo")
            database.execSQL("DROP TABLE itinerary")

            database.execSQL("CREATE INDEX `idx_simulationConfig_simulation_id` ON `SimulationConfig` (`simulation_id`)")
            database.execSQL("CREATE INDEX `idx_part_simulation_id` ON `Part` (`simulation_id`, `sort`)")
            database.execSQL("CREATE INDEX `idx_point_part_id` ON `Point` (`part_id`, `sort`)")
            // INSERT OR REPLACE overwrites any existing row with id 42, so the stored identity
            // hash ends up as exactly this value.
            database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5401c5b6794bdd82a1ee06e86ada13c6\")")

            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
