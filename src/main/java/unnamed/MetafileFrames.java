package unnamed;

import java.util.ArrayList;

/** The bitmap frames a metafile paints over its whole area: one colour frame, optionally followed by a mask frame of the same size. */
public final class MetafileFrames {
    public final byte kind;
    public final ArrayList frames = new ArrayList();
    public int width;
    public int height;
    public boolean failed;

    public MetafileFrames(byte kind) {
        this.kind = kind;
    }

    /** Adds a frame painted with the raster operation rop; a third frame, another size or an unknown rop spoils the container. */
    public void addFrame(DibBitmap bitmap, long rop) {
        if (rop != 0x00CC0020L && rop != 0x008800C6L && rop != 0x00EE0086L && rop != 0x00660046L) {
            failed = true;
        } else if (frames.isEmpty()) {
            width = bitmap.width;
            height = bitmap.height;
        } else if (frames.size() >= 2 || bitmap.width != width || bitmap.height != height) {
            failed = true;
        }
        if (!failed) {
            frames.add(bitmap);
        }
    }

    public boolean isComplete() {
        return !failed && !frames.isEmpty() && width > 0 && height > 0;
    }
}
