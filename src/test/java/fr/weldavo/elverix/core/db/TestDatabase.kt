package fr.weldavo.elverix.core.db

import android.content.Context
import androidx.room.Room
import app.db.migrations.Migration10To11
import app.db.migrations.Migration11To12
import app.db.migrations.Migration4To5
import app.db.migrations.Migration5To6
import app.db.migrations.Migration6To7
import app.db.migrations.Migration7To8
import app.db.migrations.Migration8To9
import app.db.migrations.Migration9To10

/** The database as the app's database module builds it. */
fun openDatabase(context: Context): ElverixDatabase =
    Room.databaseBuilder(context, ElverixDatabase::class.java, "Elverix.sqlite")
        .fallbackToDestructiveMigrationFrom(1, 2, 3)
        .addMigrations(
            Migration4To5(), Migration5To6(), Migration6To7(), Migration7To8(),
            Migration8To9(), Migration9To10(), Migration10To11(), Migration11To12()
        )
        .build()
