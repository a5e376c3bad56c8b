// Stand-in for AndroidX Room's @Query annotation (not served here): a marker only.
package androidx.room

/** Marks a DAO method with the SQL it runs. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class Query(val value: String)
