// Stand-in for AndroidX Room's @Dao annotation (not served here): a marker only.
package androidx.room

/** Marks a data access object (read by Room's code generator; nothing at run time). */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Dao
