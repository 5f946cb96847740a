package unnamed;

/** PDFium-style rendering of a thumbnail page failed. */
public final class ThumbnailRenderException extends Exception {
    public ThumbnailRenderException() {
        super("PDF thumbnail could not be rendered");
    }
}
