// Stand-in for AndroidX Room's @RawQuery annotation (not served here): a marker only.
package androidx.room

/** Marks a DAO method that runs a SupportSQLiteQuery. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class RawQuery
