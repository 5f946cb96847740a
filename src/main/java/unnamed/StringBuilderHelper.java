package unnamed;

// Starts a builder with two pieces of text.
public final class StringBuilderHelper {
    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    // Appends four pieces of text in order.
    public static StringBuilder appendAll(StringBuilder builder, String a, String b, String c, String d) {
        return builder.append(a).append(b).append(c).append(d);
    }
}
