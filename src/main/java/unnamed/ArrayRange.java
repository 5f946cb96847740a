/* A nested record found while validating: its tag, the allowed count range and where its data starts. */
package unnamed;

public final class ArrayRange {
    public final int tag;
    public final int min;
    public final int max;
    public final int offset;

    public ArrayRange(int tag, int min, int max, int offset) {
        this.tag = tag;
        this.min = min;
        this.max = max;
        this.offset = offset;
    }
}
