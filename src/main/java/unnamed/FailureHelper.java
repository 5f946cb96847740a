package unnamed;

/** Fails on a state the caller treats as impossible. */
public final class FailureHelper {
    private FailureHelper() {
    }

    public static void fail() {
        throw new IllegalStateException();
    }
}
