/*
 * A flow whose collect behaviour depends on tag. Tag 0 forwards a SourceFlow through a tag-0
 * DispatchFlowCollector, and tag 1 emits the payload once. Tag 2 runs a Block inside a
 * CollectScope, and any other tag merges an array of flows concurrently.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class DispatchFlow(
    @JvmField val tag: Byte,
    @JvmField val payload: Any?
) : Flow {

    override suspend fun collect(collector: FlowCollector2) {
        when (tag.toInt()) {
            0 -> {
                val source = payload as SourceFlow
                // The tag-0 wrapper unwraps indexed values and rethrows wrapped failures before
                // they reach collector.
                source.collect(DispatchFlowCollector(0, collector))
            }

            1 -> {
                collector.emit(payload)
            }

            2 -> {
                val block = payload as Block
                val collectScope = CollectScope(collector, coroutineContext)
                try {
                    block.invoke(collectScope)
                } finally {
                    // Runs even when the block throws, so the scope's intercepted continuation is
                    // always released.
                    collectScope.releaseIntercepted()
                }
            }

            else -> {
                val flows = payload as Array<Flow>
                val merge = ConcurrentMerge(flows, MergeState(flows), MergeOptions(3, null, 2), collector, null)
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    // The same scope serves both as the started coroutine and as its receiver.
                    val scope = ScopedContext(continuation, continuation.context)
                    // Starts the merge in the current frame without dispatching. If it finishes at
                    // once, its result is returned directly; otherwise collect suspends.
                    ScopeRunner.startUndispatched(scope, true, scope, merge)
                }
            }
        }
    }
}
