/*
 * A collector whose emit depends on tag. Tag 0 unwraps values for a downstream collector, and tag
 * 1 forces a StateFlowCollector update. Other tags store an incoming Snapshot in a Store and load
 * its content.
 */
package unnamed

class DispatchFlowCollector(
    @JvmField val tag: Byte,
    @JvmField val payload: Any?
) : FlowCollector2 {

    override suspend fun emit(value: Any?) {
        when (tag.toInt()) {
            0 -> {
                val next = payload as FlowCollector2
                // Pending and Bug values go to Log2.fail, and any other type is treated as
                // unreachable.
                when (value) {
                    is ThrowableWrapper -> throw value.cause
                    is IndexedPayload -> next.emit(value.payload)
                    is Pending, is Bug ->
                        Log2.fail(
                            "This is a bug in DataStore. Please file a bug at: " +
                                "https://issuetracker.google.com/issues/new?component=907884&template=1466542"
                        )
                    else -> Assertions.unreachable()
                }
            }

            1 -> {
                val collector = payload as StateFlowCollector
                // While the state is Pending, emitted values are ignored.
                if (collector.stateHolder.currentState() !is Pending) {
                    collector.update(forceCollect = true)
                }
            }

            else -> {
                val store = payload as Store
                val incoming = value as Snapshot
                store.snapshot = incoming
                if (store.needsRefresh) {
                    // The flag is cleared before refresh runs, and snapshot is already updated by
                    // then.
                    store.needsRefresh = false
                    store.refresh()
                }
                store.load(incoming.content.value, ContinuationState.GENERAL)
            }
        }
    }
}
