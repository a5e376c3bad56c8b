// Stand-in for AndroidX Room's InvalidationTracker (not served here): a plain holder, observes nothing.
package androidx.room

@Suppress("UNUSED_PARAMETER")
class InvalidationTracker(
    database: RoomDatabase,
    shadowTablesMap: Map<String, String>,
    viewTables: Map<String, Set<String>>,
    vararg tableNames: String,
)
