// Stand-in for AndroidX Room's Migration (not served here): one schema step run over SupportSQLiteDatabase.
package androidx.room.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Moves a database from [startVersion] to [endVersion]; runs inside the opening transaction. */
abstract class Migration(val startVersion: Int, val endVersion: Int) {
    abstract fun migrate(db: SupportSQLiteDatabase)
}
