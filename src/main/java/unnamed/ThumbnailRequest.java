// One XDW page-thumbnail request: its reply sequence, page, callback, timeout task and state.
package unnamed;

import android.graphics.Bitmap;

import java.util.function.Consumer;

public final class ThumbnailRequest {
    public final int sequence;
    public final int pageIndex;
    public final Consumer<Bitmap> callback;
    public Runnable timeout;
    public boolean decoding;
    public boolean cancelled;

    public ThumbnailRequest(int sequence, int pageIndex, Consumer<Bitmap> callback) {
        this.sequence = sequence;
        this.pageIndex = pageIndex;
        this.callback = callback;
    }
}
