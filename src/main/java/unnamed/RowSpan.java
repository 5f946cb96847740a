package unnamed;

/** Where one CSV/TSV row lies in the source: start and end offsets (end before the terminator) and its line terminator. */
public final class RowSpan {
    public final int start;
    public final int end;
    public final String terminator;

    public RowSpan(int start, int end, String terminator) {
        this.start = start;
        this.end = end;
        this.terminator = terminator;
    }
}
