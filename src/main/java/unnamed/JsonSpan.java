/* A JSON value found by JsonParser: its type char ('{', '[', '"', 't', 'f', 'n' or '0' for a
 * number, as JsonParser sets it) and the [start, end) range of its text. */
package unnamed;

public final class JsonSpan {
    public final char type;
    public final int start;
    public final int end;

    public JsonSpan(char type, int start, int end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }
}
