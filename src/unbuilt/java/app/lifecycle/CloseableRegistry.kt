package app.lifecycle

import compat.Closeables

/**
 * Holds [AutoCloseable] objects, plain or associated to a key, and closes them all when
 * [CloseableRegistry.closeAll] is called.
 */
class CloseableRegistry {

    /**
     * Volatile so adders see the flag set by closeAll without taking the lock.
     */
    @Volatile
    private var closed = false
    private val lock = LockObject()

    /**
     * Linked collections keep insertion order: closeAll closes keyed entries first, then plain
     * ones.
     */
    private val keyedCloseables: MutableMap<String, AutoCloseable> = LinkedHashMap()
    private val closeables: MutableSet<AutoCloseable> = LinkedHashSet()

    fun addCloseable(closeable: AutoCloseable) {
        if (closed) {
            // Already closed: close the new resource right away
            closeResource(closeable)
        } else {
            // closed is checked again under the lock, in case closeAll ran since the check above
            synchronized(lock) { if (closed) closeResource(closeable) else closeables.add(closeable) }
        }
    }

    fun addKeyedCloseable(key: String, closeable: AutoCloseable) {
        if (closed) {
            // Already closed: close the new resource right away
            closeResource(closeable)
        } else {
            // The closeable previously associated to that key is closed
            val oldCloseable: AutoCloseable?

            synchronized(lock) {
                // put returns the closeable replaced under this key, which is closed after the
                // lock is released; if closeAll ran since the check above, the new one is.
                oldCloseable = if (closed) closeable else keyedCloseables.put(key, closeable)
            }
            closeResource(oldCloseable)
        }
    }

    fun closeAll() {
        if (closed) return

        // Set before closing so later adders close their resource immediately instead of
        // registering it.
        closed = true
        var failure: RuntimeException? = null
        synchronized(lock) {
            for ((_, value) in keyedCloseables) {
                try { closeResource(value) } catch (e: RuntimeException) { failure = failure ?: e }
            }

            for (closeable: AutoCloseable in closeables) {
                try { closeResource(closeable) } catch (e: RuntimeException) { failure = failure ?: e }
            }

            closeables.clear()
        }
        failure?.let { throw it }
    }

    fun getKeyedCloseable(key: String): AutoCloseable? {
        synchronized(lock) { return keyedCloseables[key] }
    }

    private fun closeResource(closeable: AutoCloseable?) {
        // Attempt to close the resource if there's an existing one.
        if (closeable == null) return
        try {
            // A failing close rethrows as RuntimeException; closeAll still closes the remaining
            // closeables, then rethrows the first failure.
            Closeables.close(closeable)
        } catch (e: Exception) {
            // Wrap checked exception in RuntimeException
            throw RuntimeException(e)
        }
    }
}
