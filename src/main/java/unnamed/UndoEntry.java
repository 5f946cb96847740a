package unnamed;

// A block's RTF source as it stood before an edit, kept for undo.
public final class UndoEntry {
    public final String blockId;
    public final String source;
    public final String signature;

    public UndoEntry(String blockId, String source, String signature) {
        this.blockId = blockId;
        this.source = source;
        this.signature = signature;
    }
}
