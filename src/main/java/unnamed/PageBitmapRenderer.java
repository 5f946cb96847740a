// Comic page thumbnails for the pages grid: each page is decoded off the UI thread, scaled down to a
// thumbnail copy and delivered on the main thread while the grid is active and the document current.
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.comic.ComicSource;
import net.telrario.officereader.ui.adapters.ThumbnailViewXdwItemAdapter;

public final class PageBitmapRenderer implements ThumbnailViewXdwItemAdapter.Source {
    private static final int THUMBNAIL_WIDTH = 240;

    public final ComicSource source;
    /** True once the document behind the grid is gone. */
    public final BooleanSupplier stopped;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean closed;
    public volatile boolean active = true;

    public PageBitmapRenderer(ComicSource source, BooleanSupplier stopped) {
        this.source = source;
        this.stopped = stopped;
    }

    @Override
    public Runnable load(int index, Consumer<Bitmap> callback) {
        if (closed || !active || stopped.getAsBoolean()) {
            callback.accept(null);
            return () -> {
            };
        }
        AtomicBoolean cancelled = new AtomicBoolean();
        try {
            executor.execute(() -> {
                if (cancelled.get() || closed) return;
                Bitmap thumbnail = null;
                try {
                    Bitmap page = source.getPageBitmap(index);
                    if (page != null && !page.isRecycled()) {
                        // Always a copy: the page bitmap may belong to the source's cache.
                        int width = Math.min(THUMBNAIL_WIDTH, page.getWidth());
                        int height = Math.max(1, Math.round(page.getHeight() * (width / (float) page.getWidth())));
                        thumbnail = width == page.getWidth()
                                ? page.copy(Bitmap.Config.ARGB_8888, false)
                                : Bitmap.createScaledBitmap(page, width, height, true);
                    }
                } catch (RuntimeException | OutOfMemoryError ignored) {
                }
                Bitmap result = thumbnail;
                handler.post(() -> {
                    if (cancelled.get() || closed || !active || stopped.getAsBoolean()) {
                        if (result != null) result.recycle();
                        return;
                    }
                    callback.accept(result);
                });
            });
        } catch (RuntimeException rejected) {
            callback.accept(null);
        }
        return () -> cancelled.set(true);
    }

    /** Stops delivering until the grid is shown again. */
    public void pause() {
        active = false;
    }

    public void close() {
        closed = true;
        active = false;
        executor.shutdownNow();
    }
}
