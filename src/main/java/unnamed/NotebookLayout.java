package unnamed;

/**
 * Counts line endings over consecutive pieces of text as if they were one string: CRLF pairs,
 * lone LFs and lone CRs, with a CR at the end of one piece pairing with an LF that starts the next.
 */
public final class NotebookLayout {
    public final byte kind;
    public int crlfCount;
    public int lfCount;
    public int crCount;
    private boolean afterCr;

    public NotebookLayout(byte kind) {
        this.kind = kind;
    }

    public void scan(int start, int end, String text) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                if (afterCr) {
                    crCount--;
                    crlfCount++;
                } else {
                    lfCount++;
                }
            } else if (c == '\r') {
                crCount++;
            }
            afterCr = c == '\r';
        }
    }

    public void copyRange(int start, int end, String text) {
        scan(start, end, text);
    }
}
