// Appends several strings to a builder in order.
package unnamed;

public final class TextAppender {
    private TextAppender() {
    }

    public static void appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
    }
}
