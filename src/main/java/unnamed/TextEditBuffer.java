/* The text an editor shows, changed by replacing ranges (kind 3: CSV/TSV editor). */
package unnamed;

public final class TextEditBuffer {
    public final byte kind;
    public final StringBuilder text = new StringBuilder();

    public TextEditBuffer(byte kind) {
        this.kind = kind;
    }

    /** Replaces [start, end) of the buffer (clamped to its length) with the given text. */
    public final void replace(int start, int end, String replacement) {
        int length = text.length();
        text.replace(Math.min(start, length), Math.min(end, length), replacement);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
