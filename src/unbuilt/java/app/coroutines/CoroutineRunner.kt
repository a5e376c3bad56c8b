// relies on internal members of kotlin and kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

object CoroutineRunner {
    fun startCoroutine(
        block: (suspend (Any?) -> Any?),
        receiver: Any?,
        completion: Continuation<Any?>
    ) {
        // The probed continuation is used for everything below so coroutine debug probes see both
        // creation and resumption.
        val probedCompletion = probeCoroutineCreated(completion)
        val result = runCatching {
            val coroutineContext: CoroutineContext = probedCompletion.context
            // Installs the completion context's thread-context elements around the block; the
            // finally restores them even if the block throws.
            val oldValue: Any? = updateThreadContext(coroutineContext, null)
            try {
                probeCoroutineResumed(probedCompletion)
                invokeSuspend(block, receiver, probedCompletion)
            } finally {
                restoreThreadContext(coroutineContext, oldValue)
            }
        }.getOrElse {
            // A DispatchException is unwrapped so the completion receives the underlying failure;
            // the return skips the resume below.
            val throwable = (it as? DispatchException)?.cause ?: it
            probedCompletion.resumeWithException(throwable)
            return
        }
        // COROUTINE_SUSPENDED means the block will resume the completion itself later; any other
        // value is an immediate result delivered here.
        if (result != COROUTINE_SUSPENDED) {
            probedCompletion.resume(result)
        }
    }

    private fun invokeSuspend(
        block: (suspend (Any?) -> Any?),
        receiver: Any?,
        completion: Continuation<Any?>,
    ): Any? = block.startCoroutineUninterceptedOrReturn(receiver, completion)

    fun invokeAndResumeStrict(
        coroutine: ScopeCoroutine<Any?>,
        receiver: Any?,
        block: (suspend (Any?) -> Any?)
    ): Any? = invokeAndResume(coroutine, true, receiver, block)

    fun invokeAndResumeLenient(
        coroutine: ScopeCoroutine<Any?>,
        receiver: Any?,
        block: (suspend (Any?) -> Any?)
    ): Any? = invokeAndResume(coroutine, false, receiver, block)

    private fun invokeAndResume(
        coroutine: ScopeCoroutine<Any?>,
        strict: Boolean,
        receiver: Any?,
        block: (suspend (Any?) -> Any?)
    ): Any? {
        // run the block in place, without dispatching
        var result: Any? = runCatching {
            // Exceptions from the block become CompletedExceptionally states, except
            // DispatchException, which completes the coroutine with its cause and rethrows that
            // cause to the caller.
            invokeSuspend(block, receiver, coroutine)
        }.onFailure {
            if (it is DispatchException) {
                coroutine.makeCompleting(CompletedExceptionally(it.cause))
                throw it.cause
            }
        }.fold(
            onSuccess = { it },
            onFailure = { CompletedExceptionally(it) }
        )

        // attempt to complete state

        if (result == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

        // COMPLETING_WAITING_CHILDREN means children are still running, so the caller is told to
        // treat the call as suspended.
        val finalState: Any? = coroutine.makeCompletingOnce(result)
        if (finalState === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        coroutine.afterCompletionUndispatched()
        if (finalState !is CompletedExceptionally) return finalState.unboxState()

        val originalException: Throwable = finalState.cause
        // Strict mode always rethrows the final cause; lenient mode rethrows it only for foreign
        // timeouts, otherwise throwing the block's own exception or returning its result.
        if (strict || isForeignTimeout(coroutine, originalException)) throw originalException
        if (result !is CompletedExceptionally) return result
        throw result.cause
    }


    /**
     * False only for this coroutine's own TimeoutCancellationException; any other cause, or a
     * timeout raised by a different coroutine, counts as foreign.
     */
    private fun isForeignTimeout(
        coroutine: ScopeCoroutine<Any?>,
        cause: Throwable?
    ): Boolean =
        cause !is TimeoutCancellationException || cause.coroutine != coroutine
}
