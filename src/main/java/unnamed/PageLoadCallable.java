// Loads one comic page off the main thread and hands it to the callback on the main thread.
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import net.telrario.officereader.ui.activities.comic.BitmapSource;

public final class PageLoadCallable implements Callable<Bitmap> {
    /**
     * One static handler on the main looper serves every instance.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final int position;
    public final BitmapSource.PageCallback callback;
    public final BitmapSource source;

    public PageLoadCallable(int position, BitmapSource.PageCallback callback, BitmapSource source) {
        this.position = position;
        this.callback = callback;
        this.source = source;
    }

    @Override
    public Bitmap call() {
        // A closed source yields null without decoding.
        Bitmap bitmap = source.isClosed() ? null : source.getPageBitmap(position);
        // The callback is skipped if this thread was interrupted or the source closed during the
        // decode; the bitmap, possibly null, is still returned to the caller.
        if (callback != null && !Thread.currentThread().isInterrupted() && !source.isClosed()) {
            mainHandler.post(() -> callback.onPageLoaded(position, bitmap));
        }
        return bitmap;
    }
}
