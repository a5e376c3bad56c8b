/*
 * Writes a database file in an old layout with raw SQL and a chosen user version, then opens the
 * app database through injection so that its helper upgrades the file. One case checks that
 * version 9 rows reach version 12 converted to the newer fields. The other checks that a file
 * older than version 4 is recreated without its rows. The file must be written before the database
 * is first opened, which is why `oldFile` runs before `get`.
 */
package fr.weldavo.elverix.core.db

import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import behavior.AccuracyBehavior
import behavior.AltitudeBehavior
import behavior.SpeedBehavior
import fr.weldavo.elverix.domain.settings.ProviderType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import fr.weldavo.elverix.AppTest
import org.koin.java.KoinJavaComponent.get

class ElverixDatabaseMigrationTest : AppTest() {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The file goes at the path the app database opens, and `db.version` sets SQLite's
     * user_version, which decides where the upgrade starts; `use` closes the file before the app
     * opens it.
     */
    private fun oldFile(version: Int, vararg statements: String) {
        val file = context.getDatabasePath("Elverix.sqlite")
        // A fresh test environment may not have the databases directory yet.
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            statements.forEach(db::execSQL)
            db.version = version
        }
    }

    @Test
    fun version9OpensAtVersion12WithItsRowsConverted() {
        // Version 9 keeps typed columns, such as speed_type with speed and accuracy_base with
        // accuracy_delta, where version 12 has behaviour objects.
        oldFile(
            9,
            "CREATE TABLE `Simulation` (`name` TEXT NOT NULL, `creation_date` TEXT NOT NULL, `update_date` TEXT, `play_counter` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `total_distance` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE `SimulationConfig` (`simulation_id` INTEGER NOT NULL, `speed_type` INTEGER NOT NULL, `speed` REAL NOT NULL, `accuracy_type` INTEGER NOT NULL, `accuracy_base` REAL NOT NULL, `accuracy_delta` REAL NOT NULL, `altitude_type` INTEGER NOT NULL, `altitude` REAL NOT NULL, `loop` INTEGER NOT NULL DEFAULT 0, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`simulation_id`) REFERENCES `Simulation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE `Part` (`simulation_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `address` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `pause` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `itinerary_mode` INTEGER NOT NULL, `speed_type` INTEGER NOT NULL DEFAULT 0, `speed` REAL NOT NULL DEFAULT 50.0, `accuracy_type` INTEGER NOT NULL DEFAULT 0, `accuracy_base` REAL NOT NULL DEFAULT 2.0, `accuracy_delta` REAL NOT NULL DEFAULT 4.0, `altitude_type` INTEGER NOT NULL DEFAULT 0, `altitude` REAL NOT NULL DEFAULT 0.0, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`simulation_id`) REFERENCES `Simulation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE `Point` (`part_id` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `speed` REAL NOT NULL, `accuracy_base` REAL NOT NULL, `accuracy_delta` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`part_id`) REFERENCES `Part`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )",
            "CREATE TABLE `SearchHistory` (`term` TEXT NOT NULL, `creation_date` TEXT NOT NULL, `address` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE INDEX `idx_simulationConfig_simulation_id` ON `SimulationConfig` (`simulation_id`)",
            "CREATE INDEX `idx_part_simulation_id` ON `Part` (`simulation_id`, `sort`)",
            "CREATE INDEX `idx_point_part_id` ON `Point` (`part_id`, `sort`)",
            "INSERT INTO Simulation VALUES ('A', '2020-05-01T10:00:00', NULL, 3, 1, 0, 1), ('B', '2020-06-01T10:00:00', NULL, 0, 0, 0, 2)",
            "INSERT INTO SimulationConfig VALUES (1, 1, 30.0, 1, 5.0, 1.0, 1, 0.0, 1, 1), (2, 1, 90.0, 1, 10.0, 2.0, 1, 0.0, 0, 2)",
            "INSERT INTO Part VALUES (2, 0, 0, 'Home', 48.0, 2.0, 5, 0, 0, 0, 50.0, 0, 2.0, 4.0, 0, 0.0, 10)",
            "INSERT INTO Part VALUES (2, 1, 1, NULL, 0.0, 0.0, 0, 1200, 1, 0, 50.0, 0, 2.0, 4.0, 2, 0.0, 11)",
            "INSERT INTO Point VALUES (11, 0, 48.0, 2.0, 35.0, 20.0, 6.0, 1.0, 100)",
            "INSERT INTO SearchHistory VALUES ('home', '2020-05-01T10:00:00', 'Home street', 48.0, 2.0, 1)"
        )

        // Getting the database and then asking for a writable handle is what runs the upgrade on
        // the file written above.
        val database = get<ElverixDatabase>(ElverixDatabase::class.java)
        assertEquals(12, database.openHelper.writableDatabase.version)
        val simulation = database.simulationDao().findById(1)!!
        assertEquals("A", simulation.name)
        // The ISO text in creation_date is read back as a LocalDateTime.
        assertEquals(org.threeten.bp.LocalDateTime.of(2020, 5, 1, 10, 0), simulation.creationDate)
        // The integer 1 in favorite becomes true.
        assertTrue(simulation.favorite)

        val config = database.simulationConfigDao().findBySimulationId(2)!!
        assertEquals(SpeedBehavior.FixedSpeed(90f), config.speedBehavior)
        // The range comes from base ± delta: simulation 2 has base 10 and delta 2, giving 8 to 12.
        assertEquals(AccuracyBehavior.AccuracyRange(8f, 12f), config.accuracyBehavior)
        assertEquals(AltitudeBehavior.FixedAltitude(0f), config.altitudeBehavior)
        // The migrated config has no provider type and asks for one.
        assertEquals(null as ProviderType?, config.providerType)
        assertTrue(config.askProviderType)

        // parts take their own simulation's configuration, not another's
        val leg = database.partDao().findById(11)!!
        // Leg 11 belongs to simulation 2, so it takes 90 from that config; neither the 30 of
        // simulation 1 nor the 50.0 stored in its own row is used.
        assertEquals(SpeedBehavior.FixedSpeed(90f), leg.speedBehavior)
        assertEquals(AccuracyBehavior.AccuracyRange(8f, 12f), leg.accuracyBehavior)
        // The leg's altitude_type 2 becomes recorded, while the config's altitude_type 1 gave a
        // fixed altitude of 0.
        assertEquals(AltitudeBehavior.AltitudeBehaviorRecorded, leg.altitudeBehavior)
        assertEquals("Home", database.partDao().findById(10)!!.address)
        val point = database.pointDao().findByLegId(11).single()
        // The point's accuracy is its accuracy_base 6.0 alone; the delta of 1.0 is not added.
        assertEquals(6f, point.accuracy)
        assertEquals(20f, point.speed)
        // Search history rows are kept with their address.
        assertEquals("Home street", database.searchHistoryDao().findLatest(5).single().address)
    }

    @Test
    fun versionsBefore4AreRecreatedEmpty() {
        // A version 2 file with an unrelated table is dropped rather than upgraded, so after
        // opening it is empty at version 12.
        oldFile(2, "CREATE TABLE itinerary (id INTEGER PRIMARY KEY, name TEXT)", "INSERT INTO itinerary VALUES (1, 'old')")

        val database = get<ElverixDatabase>(ElverixDatabase::class.java)
        assertEquals(12, database.openHelper.writableDatabase.version)
        assertNull(database.simulationDao().findById(1))
        assertTrue(database.partDao().findBySimulationId(1).isEmpty())
    }
}
