/* An editor's text with the start offset of each line, built as the text is appended (kind: 0 code, 1 notebook, 2 RTF). */
package unnamed;

public final class TextIndex {
    public final byte kind;
    public final StringBuilder text = new StringBuilder();
    public int[] lineStarts = new int[16];
    public int lineCount = 1;

    public TextIndex(byte kind) {
        this.kind = kind;
    }

    /** Appends text[start, end). */
    public final void append(int start, int end, String source) {
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            text.append(c);
            if (c == '\n' || c == '\r' && (i + 1 >= end || source.charAt(i + 1) != '\n')) {
                if (lineCount == lineStarts.length) lineStarts = java.util.Arrays.copyOf(lineStarts, lineCount * 2);
                lineStarts[lineCount++] = text.length();
            }
        }
    }
}
