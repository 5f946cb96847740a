package unnamed;

/** A task listener's target with the kind of result it handles, or a holder with the listener to notify. */
public final class ListenerWrapper {
    public final byte kind;
    public final Object target;
    public final ResultListener listener;

    public ListenerWrapper(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.listener = null;
    }

    public ListenerWrapper(ContextHolder holder, ResultListener listener) {
        this.kind = 0;
        this.target = holder;
        this.listener = listener;
    }
}
