package unnamed;

// Where the reader was in a tablet preview: kind (1 text, 2 content blocks, 3 markdown), the scroll
// offset, an anchor (character, block index or reading line; -1 none) and the offset past it.
public final class ReadingPosition {
    public final int kind;
    public final int y;
    public final int anchor;
    public final int delta;
    public final byte version;

    public ReadingPosition(int kind, int y, int anchor, int delta, byte version) {
        this.kind = kind;
        this.y = y;
        this.anchor = anchor;
        this.delta = delta;
        this.version = version;
    }
}
