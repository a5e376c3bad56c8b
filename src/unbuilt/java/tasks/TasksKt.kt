package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * No token source is passed, so cancelling the waiting coroutine leaves the task itself running.
 */
public suspend fun <T> Task<T>.await(): T = awaitImpl(cancellationTokenSource = null)

/**
 * Returns the task's result at once when it is already complete, otherwise suspends until it
 * completes. A given [cancellationTokenSource] is cancelled when the coroutine is cancelled.
 */
private suspend fun <T> Task<T>.awaitImpl(cancellationTokenSource: CancellationTokenSource?): T {
    // A completed task is answered without suspending. The exception is checked first, so a failed
    // task throws its exception rather than a CancellationException.
    if (isComplete) {
        val e = exception
        return if (e == null) {
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                @Suppress("UNCHECKED_CAST")
                result as T
            }
        } else {
            throw e
        }
    }

    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(
            DirectExecutor,
            {
                val e = it.exception
                if (e == null) {
                    // A task cancelled without an exception cancels the coroutine instead of
                    // resuming it with a result.
                    if (it.isCanceled) cont.cancel() else cont.resume(it.result)
                } else {
                    cont.resumeWithException(e)
                }
            }
        )

        // Cancel the token source when the waiting coroutine is cancelled
        if (cancellationTokenSource != null) {
            cont.invokeOnCancellation { cancellationTokenSource.cancel() }
        }
    }
}
