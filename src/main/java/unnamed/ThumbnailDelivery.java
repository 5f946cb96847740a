/* Hands a decoded XDW page thumbnail to the request waiting for it, on the loader's main thread, unless the request is cancelled or done. */
package unnamed;

import android.graphics.Bitmap;

import net.telrario.officereader.ui.activities.impl.XdwThumbnailLoader;

public final class ThumbnailDelivery implements Runnable {
    public final XdwThumbnailLoader loader;
    public final PendingCallback request;
    public final Bitmap thumbnail;
    public final byte kind;

    public ThumbnailDelivery(XdwThumbnailLoader loader, PendingCallback request, Bitmap thumbnail, byte kind) {
        this.loader = loader;
        this.request = request;
        this.thumbnail = thumbnail;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (request.cancelled || request.done) {
            // Nobody takes the bitmap any more.
            if (thumbnail != null) thumbnail.recycle();
            return;
        }
        request.done = true;
        request.callback.accept(thumbnail);
    }
}
