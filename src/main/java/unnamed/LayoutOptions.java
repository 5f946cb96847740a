// A small mutable record, by kind: a shape's shared path-command counter (7), or a stored reading position with its
// total (8).
package unnamed;

public final class LayoutOptions {
    public final byte kind;
    public int commandCount;
    public final int position;
    public final int total;

    public LayoutOptions(byte kind) {
        this(kind, -1, 0);
    }

    public LayoutOptions(byte kind, int position, int total) {
        this.kind = kind;
        this.position = position;
        this.total = total;
    }
}
