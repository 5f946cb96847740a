/*
 * Pairs a FrameLayout with a one-byte type, and holds a shared TaggedFunction created with byte
 * 28.
 */
package unnamed;

import android.widget.FrameLayout;

public final class FrameLayoutHolder {
    public final byte type;
    public final FrameLayout layout;

    public FrameLayoutHolder(FrameLayout frameLayout, byte type) {
        this.type = type;
        this.layout = frameLayout;
    }

    public static final TaggedFunction FRAME_TAG = new TaggedFunction((byte) 28);
}
