// Stand-in for androidx.lifecycle.ViewModel and viewModelScope (lifecycle-viewmodel, lifecycle-viewmodel-ktx).
package androidx.lifecycle

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * Holds screen data across configuration changes. When its [ViewModelStore] is cleared, the
 * closeables added to it are closed, then [onCleared] runs.
 */
abstract class ViewModel {
    private val keyedCloseables = LinkedHashMap<String, AutoCloseable>()
    private val closeables = LinkedHashSet<AutoCloseable>()
    @Volatile
    private var cleared = false

    constructor()

    constructor(vararg closeables: AutoCloseable) {
        this.closeables.addAll(closeables)
    }

    /** Called once, when the owner of the store is gone for good. */
    protected open fun onCleared() {}

    /** Closed when the view model is cleared (at once if it already is). */
    fun addCloseable(closeable: AutoCloseable) {
        if (cleared) {
            closeable.close()
            return
        }
        synchronized(closeables) { closeables.add(closeable) }
    }

    /** Keyed variant: a closeable already stored under the key is closed and replaced. */
    fun addCloseable(key: String, closeable: AutoCloseable) {
        if (cleared) {
            closeable.close()
            return
        }
        val previous = synchronized(closeables) { keyedCloseables.put(key, closeable) }
        previous?.close()
    }

    fun getCloseable(key: String): AutoCloseable? = synchronized(closeables) { keyedCloseables[key] }

    internal fun clear() {
        cleared = true
        val all = synchronized(closeables) {
            (keyedCloseables.values + closeables).also {
                keyedCloseables.clear()
                closeables.clear()
            }
        }
        all.forEach { it.close() }
        onCleared()
    }
}

private const val VIEW_MODEL_SCOPE_KEY = "androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY"

/**
 * A scope cancelled when the view model is cleared. Its dispatcher runs blocks on the main
 * looper, at once when already there.
 */
val ViewModel.viewModelScope: CoroutineScope
    get() = synchronized(this) {
        (getCloseable(VIEW_MODEL_SCOPE_KEY) as? CloseableCoroutineScope)
            ?: CloseableCoroutineScope(SupervisorJob() + MainLooperDispatcher).also {
                addCloseable(VIEW_MODEL_SCOPE_KEY, it)
            }
    }

private class CloseableCoroutineScope(override val coroutineContext: CoroutineContext) : CoroutineScope, AutoCloseable {
    override fun close() = coroutineContext.cancel()
}

private object MainLooperDispatcher : CoroutineDispatcher() {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean = Looper.myLooper() != Looper.getMainLooper()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun toString() = "MainLooper"
}
