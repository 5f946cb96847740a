package unnamed;

// Starts a builder with two pieces of text.
public final class StringBuilderHelper {
    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
