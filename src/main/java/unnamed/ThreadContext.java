// The context a CachedPredicate installs on the testing thread: the element and its state when the context was made.
package unnamed;

public final class ThreadContext {
    public final ElementBase source;
    public final Object state;

    public ThreadContext(ElementBase source, Object state) {
        this.source = source;
        this.state = state;
    }
}
