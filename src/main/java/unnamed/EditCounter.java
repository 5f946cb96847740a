package unnamed;

// Counts line endings (CR LF, lone LF, lone CR) over consecutive ranges, a CR LF may straddle two ranges.
public final class EditCounter {
    public final byte kind;
    public int crlfCount;
    public int lfCount;
    public int crCount;
    private boolean previousCr;

    public EditCounter(byte kind) {
        this.kind = kind;
    }

    public void scanRange(int start, int end, String text) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                if (previousCr) {
                    crlfCount++;
                    crCount--;
                } else {
                    lfCount++;
                }
            } else if (c == '\r') {
                crCount++;
            }
            previousCr = c == '\r';
        }
    }
}
