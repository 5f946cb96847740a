package unnamed;

/** Stops work that reached a state it cannot go on from. */
public final class StateErrors {
    private StateErrors() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
