package unnamed;

// What the ODF preview reader found: the text content, an embedded thumbnail's bytes, whether the
// document is encrypted, and whether only the stored thumbnail may stand in for a preview.
public final class DocumentPreviewResult {
    public final Object payload;
    public final Object extra;
    public final boolean locked;
    public final boolean cover;

    public DocumentPreviewResult(Object payload, Object extra, boolean locked, boolean cover) {
        this.payload = payload;
        this.extra = extra;
        this.locked = locked;
        this.cover = cover;
    }
}
