package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.newCoroutineContext

/**
 * ChannelFlow implementation that operates on another flow before it is collected.
 */
public abstract class ChannelFlowOperator<S, T>(
    @JvmField protected val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    // Collects the upstream flow into the given collector
    protected abstract suspend fun flowCollect(collector: FlowCollector<T>)

    // Specialized implementation of 'collect' when no extra buffering is defined.
    // We detect 'no additional buffering' case based on capacity == Channel.OPTIONAL_CHANNEL
    override suspend fun collect(collector: FlowCollector<T>) {
        // fast path when only upstream context is changed to save on one additional coroutine
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            // When no buffer is requested, the fast paths below can skip creating a channel and an
            // extra coroutine.
            val collectContext = currentCoroutineContext()
            val newContext = collectContext.newCoroutineContext(context)
            // The merged context is the same as the collector's, so this operator adds nothing and
            // the upstream is collected directly in the caller's coroutine.
            if (newContext == collectContext) {
                return flowCollect(collector)
            }
            // The dispatcher is unchanged and only other context elements differ, so no channel
            // hand-off is needed. A different interceptor falls through to the channel-based path.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                return collectWithContextUndispatched(collector, newContext)
            }
        }
        // use default implementation with a channel
        return super.collect(collector)
    }

    /**
     * The downstream collector keeps the caller's original context, while the upstream runs in the
     * new one.
     */
    private suspend fun collectWithContextUndispatched(
        collector: FlowCollector<T>,
        newContext: CoroutineContext
    ) {
        // Same interceptor, so the upstream is collected in the new context without dispatching
        withContextUndispatched(
            newContext,
            collector.withUndispatchedContextCollector(currentCoroutineContext())
        ) { flowCollect(it) }
    }

    // Sends every upstream value into the producer channel
    override suspend fun produceImpl(scope: ProducerScope<T>) = flowCollect(SendingCollector(scope))

    // debug toString
    override fun toString(): String = "$flow -> ${super.toString()}"
}
