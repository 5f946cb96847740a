// Shared static helpers of the app's small classes (each named where its callers use it).
package unnamed;

public final class ClassBinder {
    private ClassBinder() {
    }

    /** Appends a parse error's heading of the expected tokens, then the line end and the indent of its first entry. */
    public static void appendExpectations(String heading, String lineSeparator, String indent, StringBuilder builder) {
        builder.append(heading).append(lineSeparator).append(indent);
    }

    /** Appends text and the closing character, and returns the whole text. */
    public static String appendWithSuffix(StringBuilder builder, String text, char suffix) {
        return builder.append(text).append(suffix).toString();
    }
}
