// Stand-in for AndroidX Room's @Update annotation (not served here): a marker only.
package androidx.room

/** Marks an update method of a DAO. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class Update
