/* The empty coroutine context of the app-wide scope (DefaultSourceHolder): everything delegates to Kotlin's EmptyCoroutineContext. */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

public final class DefaultSource implements SourceType {
    public static final DefaultSource INSTANCE = new DefaultSource();

    private DefaultSource() {
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        // No element is held, so this gives null for every key.
        return EmptyCoroutineContext.INSTANCE.get(key);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        // With no elements, the operation is never called and initial comes back unchanged.
        return initial;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // Adding anything to an empty context yields that other context itself.
        return context;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        // Removing a key from an empty context leaves this same instance.
        return this;
    }

    @Override
    public String toString() {
        // Returns the same text that Kotlin's own empty context prints.
        return "EmptyCoroutineContext";
    }
}
