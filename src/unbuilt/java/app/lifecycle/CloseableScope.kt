/*
 * Gives a coroutine scope a close method that cancels its context's Job, and with it every
 * coroutine launched in the scope.
 */
package app.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

class CloseableScope(
    coroutineContext: CoroutineContext,
) : AutoCloseable, CoroutineScope {
    override fun close() {
        coroutineContext.cancel()
    }

    override val coroutineContext: CoroutineContext = coroutineContext
}
