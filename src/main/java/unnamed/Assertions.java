package unnamed;

/** Fails loudly on states the code treats as impossible (a binding's missing view, an unmatched branch). */
public final class Assertions {
    private Assertions() {
    }

    public static void fail(String message) {
        throw new NullPointerException(message);
    }

    public static void fail() {
        throw new NullPointerException();
    }

    public static void unreachable() {
        throw new IllegalStateException("Unexpected branch");
    }
}
