// Stand-in for AndroidX Room's RoomDatabase (not served here): runs over android.database.sqlite.
package androidx.room

import android.content.Context
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.concurrent.Callable
import kotlin.reflect.KClass

/**
 * Base of the generated `<Database>_Impl`. Built by [Room.databaseBuilder]; the file is opened
 * (created or migrated) on first use of [openHelper], a DAO method or [runInTransaction].
 */
abstract class RoomDatabase {
    private lateinit var helper: Lazy<RoomOpenHelper>

    /** The open helper; its writableDatabase opens the database on first use. */
    val openHelper: SupportSQLiteOpenHelper
        get() = helper.value

    internal fun init(context: Context, name: String?, migrations: List<Migration>, destructiveFrom: Set<Int>) {
        // The tracker is created and then dropped here; Room keeps it and exposes it as
        // invalidationTracker.
        createInvalidationTracker()
        helper = lazy { RoomOpenHelper(context, name, createOpenDelegate(), migrations, destructiveFrom) }
    }

    /** The connection DAO code runs on (opening the database if needed). */
    internal fun connection(): SQLiteConnection = helper.value.connection()

    protected abstract fun createOpenDelegate(): RoomOpenDelegate

    protected abstract fun createInvalidationTracker(): InvalidationTracker

    protected open fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = emptyMap()

    open fun createAutoMigrations(
        autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>,
    ): List<Migration> = emptyList()

    open fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

    /** Called by the generated open delegate's onOpen; nothing to do here. */
    @Suppress("UNUSED_PARAMETER")
    fun internalInitInvalidationTracker(connection: SQLiteConnection) {}

    /** Runs [body] in a transaction (nested inside an outer one if any); an exception rolls back and is rethrown. */
    fun <V> runInTransaction(body: Callable<V>): V {
        val db = helper.value.frameworkDatabase()
        db.beginTransaction()
        try {
            val result = body.call()
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    fun runInTransaction(body: Runnable) {
        runInTransaction(Callable { body.run() })
    }

    /** Closes the database file if it was opened. */
    open fun close() {
        if (::helper.isInitialized && helper.isInitialized()) helper.value.close()
    }

    /** Configures and builds a database; see [Room.databaseBuilder]. */
    class Builder<T : RoomDatabase> internal constructor(
        private val context: Context,
        private val klass: Class<T>,
        private val name: String?,
    ) {
        private val migrations = LinkedHashMap<Pair<Int, Int>, Migration>()
        private val destructiveFrom = LinkedHashSet<Int>()

        fun addMigrations(vararg migrations: Migration): Builder<T> = apply {
            migrations.forEach { this.migrations[it.startVersion to it.endVersion] = it }
        }

        /** Databases at these versions are wiped and recreated when no migration path exists. */
        fun fallbackToDestructiveMigrationFrom(vararg startVersions: Int): Builder<T> = apply {
            startVersions.forEach { destructiveFrom += it }
        }

        /** Instantiates `<database class name>_Impl`; the file is opened lazily. */
        fun build(): T {
            val implName = klass.name + "_Impl"
            val impl = try {
                Class.forName(implName, true, klass.classLoader).getDeclaredConstructor().newInstance()
            } catch (e: ReflectiveOperationException) {
                throw RuntimeException("Cannot create an instance of $implName for ${klass.name}", e)
            }
            val database = klass.cast(impl)!!
            // Room's build() checks for missing type converters and auto-migration specs and
            // throws if one is absent; this stub does not check.
            database.init(context.applicationContext ?: context, name, migrations.values.toList(), destructiveFrom.toSet())
            return database
        }
    }
}
