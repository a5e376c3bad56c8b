// Stand-in for AndroidX Room's @Insert annotation (not served here): a marker only.
package androidx.room

/** Marks an insert method of a DAO. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class Insert
