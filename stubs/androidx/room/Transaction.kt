// Stand-in for AndroidX Room's @Transaction annotation (not served here): a marker only.
package androidx.room

/** Marks a DAO method that runs in one transaction. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class Transaction
