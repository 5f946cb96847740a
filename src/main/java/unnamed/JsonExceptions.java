/* Builds the error for malformed JSON input, with the offset and the input it was read from. */
package unnamed;

public final class JsonExceptions {
    private JsonExceptions() {
    }

    public static IllegalArgumentException create(int position, String input, String message) {
        String text = position >= 0 ? "Unexpected JSON token at offset " + position + ": " + message : message;
        return new IllegalArgumentException(text + "\nJSON input: " + input);
    }
}
