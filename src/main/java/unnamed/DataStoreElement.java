/*
 * Coroutine context element that links each data store update to an enclosing update's element
 * through parent. Walking that chain lets a nested update on the same store be detected, and the
 * remaining context methods delegate to shared helpers.
 */
package unnamed;

public final class DataStoreElement implements ContextElement {
    public final DataStoreElement parent;
    public final StateFlowCollector data;

    public DataStoreElement(DataStoreElement dataStoreElement, StateFlowCollector stateFlowCollector) {
        this.parent = dataStoreElement;
        this.data = stateFlowCollector;
    }

    /**
     * Walks from this element up through every parent. It only warns, never throws, when the given
     * collector is already on the chain.
     */
    public final void assertNotNested(StateFlowCollector stateFlowCollector) {
        if (this.data == stateFlowCollector) {
            ErrorReporter2.warn("Calling updateData inside updateData on the same DataStore instance is not supported\nsince updates made in the parent updateData call will not be visible to the nested\nupdateData call. See https://issuetracker.google.com/issues/241760537 for details.");
            // The first match returns at once, so a collector that appears at several levels
            // produces one warning.
            return;
        }
        DataStoreElement dataStoreElement = this.parent;
        if (dataStoreElement != null) {
            dataStoreElement.assertNotNested(stateFlowCollector);
        }
    }

    @Override
    public final Object fold(Object obj, Block block) {
        return block.invoke(obj, this);
    }

    @Override
    public final ContextElement get(Resolvable resolvable) {
        // Lookup, removal and combination go through helpers that compare against the fixed key
        // returned by getKey.
        return CoroutineUtils.getElement(this, resolvable);
    }

    @Override
    public final Resolvable getKey() {
        return ContextKeys.KEY;
    }

    @Override
    public final ResourceScope minusKey(Resolvable resolvable) {
        return CoroutineUtils.minusKey(this, resolvable);
    }

    @Override
    public final ResourceScope plus(ResourceScope resourceScope) {
        return CoroutineUtils.plusContext(this, resourceScope);
    }
}
