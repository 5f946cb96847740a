package unnamed;

/**
 * What the preview extractor found in an e-book or HWP file for the tablet preview pane.
 * <ul>
 * <li>An image (cover or stored preview image, raw bytes) and/or a text excerpt, with whether the
 * excerpt was cut short ({@link #truncated}; the loader reads it as {@link #embedded}).</li>
 * <li>{@link #locked}: the file is encrypted or protected, so nothing may be shown.</li>
 * <li>{@link #cover}: only set by the one-flag form, which carries no content: true means the
 * format was recognised but gave no usable preview (the loader then treats the preview as
 * unavailable and may open a full HWP session instead); false means not recognised or empty.</li>
 * </ul>
 */
public final class PreviewResult {
    public final Object imageBytes;
    public final String text;
    public final boolean truncated;
    public final boolean embedded;
    public final boolean locked;
    public final boolean cover;

    public PreviewResult(boolean cover) {
        this.imageBytes = null;
        this.text = null;
        this.truncated = false;
        this.embedded = false;
        this.locked = false;
        this.cover = cover;
    }

    public PreviewResult(byte[] imageBytes, String text, boolean truncated, boolean locked) {
        this.imageBytes = imageBytes;
        this.text = text;
        this.truncated = truncated;
        this.embedded = truncated;
        this.locked = locked;
        this.cover = false;
    }
}
