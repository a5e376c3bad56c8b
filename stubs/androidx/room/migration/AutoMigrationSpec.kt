// Stand-in for AndroidX Room's AutoMigrationSpec (not served here): a marker interface.
package androidx.room.migration

interface AutoMigrationSpec
