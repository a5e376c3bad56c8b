/*
 * Moves the database schema from version 8 to 9 inside a single transaction. It creates the
 * SearchHistory table, adds a `loop` column to SimulationConfig, and then rewrites the `sort`
 * values of parts and points. The rewrite walks every simulation, then that simulation's parts in
 * `sort` order, then each part's points in `sort` order, and updates each row from a counter that
 * restarts at zero for each parent. A failure in any step ends the transaction without it being
 * marked successful, so the schema changes and the reindexing are rolled back together.
 */
package app.db.migrations

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.db.getLongOrNull
import app.logging.Logger

class Migration8To9 : Migration(8, 9) {

    override fun migrate(database: SupportSQLiteDatabase) {
        Logger.info("Migrating database from version 8 to 9")
        database.beginTransaction()
        try {
            // Create table SearchHistory
            database.execSQL("CREATE TABLE IF NOT EXISTS `SearchHistory` (`term` TEXT NOT NULL, `creation_date` TEXT NOT NULL, `address` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")

            // Add loop field to SimulationConfig table
            database.execSQL("ALTER TABLE SimulationConfig ADD COLUMN `loop` INTEGER NOT NULL DEFAULT 0")

            // Runs after the schema changes and before setTransactionSuccessful, so its updates
            // are committed or rolled back with them.
            reindexPartsAndPoints(database)

            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    private fun reindexPartsAndPoints(database: SupportSQLiteDatabase) {
        val queryAllSimulations: Cursor = database.query("SELECT * FROM Simulation")
        // `use` closes the cursor even if an update inside the loop throws; the nested part and
        // point cursors are closed the same way.
        queryAllSimulations.use {
            while (queryAllSimulations.moveToNext()) {
                val simulationId = queryAllSimulations.getLongOrNull("")
                val queryAllPartsBySimulationId =
                    database.query("SELECT * FROM Part WHERE simulation_id = ? ORDER BY sort", arrayOf(simulationId))
                queryAllPartsBySimulationId.use {
                    // The counter is per simulation and follows the `sort` order of the query:
                    // parts with sorts 3, 7 and 12 are given 0, 1 and 2.
                    var partIndex = 0
                    while (queryAllPartsBySimulationId.moveToNext()) {
                        val partId = queryAllPartsBySimulationId.getLongOrNull("")
                        database.update(
                            "Part",
                            SQLiteDatabase.CONFLICT_ABORT,
                            ContentValues().apply { put("sort", partIndex) },
                            "",
                            arrayOf(partId)
                        )

                        val queryAllPointsByPartId =
                            database.query("SELECT * FROM Point WHERE part_id = ? ORDER BY sort", arrayOf(partId))
                        queryAllPointsByPartId.use {
                            // Restarts at zero for every part, so each part's points are numbered
                            // on their own, for example 0, 1, 2 under one part and 0, 1 under the
                            // next.
                            var pointIndex = 0
                            while (queryAllPointsByPartId.moveToNext()) {
                                val pointId = queryAllPointsByPartId.getLongOrNull("")
                                database.update(
                                    "Point",
                                    SQLiteDatabase.CONFLICT_ABORT,
                                    ContentValues().apply { put("sort", pointIndex) },
                                    "",
                                    arrayOf(pointId)
                                )
                                pointIndex++
                            }
                        }

                        partIndex++
                    }
                }
            }
        }
    }
}
