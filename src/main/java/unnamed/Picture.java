package unnamed;

/** An image taken out of an OLE object: its format name ("wmf", "emf", "png", "jpeg"), bytes and size (0 when unknown). */
public final class Picture {
    public final String format;
    public final byte[] data;
    public final int width;
    public final int height;

    public Picture(String format, byte[] data, int width, int height) {
        this.format = format;
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
