package unnamed;

/** The pixel width and height an embedded picture is drawn at. */
public final class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
