package net.telrario.officereader.ui.activities.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.LruCache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Base of the comic page sources: a byte-bounded cache of decoded pages, background page loads,
 * and a placeholder bitmap for pages that cannot be decoded.
 */
public abstract class BitmapSource implements ComicSource {
    /** Receives a loaded page; the bitmap is null when the page could not be read. */
    public interface PageCallback {
        void onPageLoaded(int pageIndex, Bitmap bitmap);
    }

    public static final ExecutorService loader = Executors.newSingleThreadExecutor();
    public final Context context;
    public final ConcurrentHashMap<Integer, PageLoadTask> pendingTasks = new ConcurrentHashMap<>();
    public final LruCache<Integer, Bitmap> pageCache;
    public volatile boolean closed;

    public BitmapSource(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        pageCache = new LruCache<Integer, Bitmap>(Math.max(1, maxBytes)) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Frees the archive; called once by closeSource. */
    public abstract void releaseResources();

    public final Bitmap getCached(int pageIndex) {
        return pageCache.get(pageIndex);
    }

    public final void cache(int pageIndex, Bitmap bitmap) {
        if (!closed && bitmap != null) pageCache.put(pageIndex, bitmap);
    }

    public final boolean isClosed() {
        return closed;
    }

    /** Marks a source whose constructor failed, so nothing is served from it. */
    public final void abortConstruction() {
        closed = true;
    }

    /** Decodes the first length bytes, sampled down so the page is at most twice the screen width. */
    public final Bitmap decodePageBitmap(byte[] data, int length) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        int maxWidth = Math.max(1, context.getResources().getDisplayMetrics().widthPixels * 2);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth) options.inSampleSize *= 2;
        return BitmapFactory.decodeByteArray(data, 0, length, options);
    }

    /** A grey page that names the failure; it is never cached. */
    public final Bitmap createCorruptPlaceholder(String message) {
        int width = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);
        Bitmap bitmap = Bitmap.createBitmap(width, width * 4 / 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(width / 18f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(message, width / 2f, width * 2 / 3f, paint);
        return bitmap;
    }

    @Override
    public Future<?> loadPageAsync(int pageIndex, PageCallback callback) {
        PageLoadTask task = new PageLoadTask(pageIndex, callback, this);
        PageLoadTask previous = pendingTasks.put(pageIndex, task);
        if (previous != null) previous.cancel(false);
        loader.execute(task);
        return task;
    }

    @Override
    public void cancelLoad(int pageIndex) {
        PageLoadTask task = pendingTasks.remove(pageIndex);
        if (task != null) task.cancel(true);
    }

    @Override
    public void closeSource() {
        if (closed) return;
        closed = true;
        for (PageLoadTask task : pendingTasks.values()) task.cancel(true);
        pendingTasks.clear();
        releaseResources();
        pageCache.evictAll();
    }
}
