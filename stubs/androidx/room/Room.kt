// Stand-in for AndroidX Room's Room entry point (not served here): makes database builders.
package androidx.room

import android.content.Context

object Room {
    /** A builder for the database class [klass], stored in context.getDatabasePath(name). */
    @JvmStatic
    fun <T : RoomDatabase> databaseBuilder(context: Context, klass: Class<T>, name: String?): RoomDatabase.Builder<T> =
        RoomDatabase.Builder(context, klass, name)
}
