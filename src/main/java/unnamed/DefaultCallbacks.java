package unnamed;

public interface DefaultCallbacks {

    /**
     * Every default ignores its arguments and returns the same Unit.INSTANCE constant. reset does nothing.
     */
    public default Object handleError(final boolean flag, final Continuation2 continuation) {
        return kotlin.Unit.INSTANCE;
    }

    public default Object handleRequest(final boolean flag, final Continuation2 continuation) {
        return kotlin.Unit.INSTANCE;
    }

    public default Object handleResponse(final Continuation2 continuation) {
        return kotlin.Unit.INSTANCE;
    }

    public default void reset() {}

}
