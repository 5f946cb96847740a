/*
 * Loads page thumbnails one at a time. load() queues a request and returns a canceller.
 * startNextRequest() sends a requestThumbnail command for the head of the queue and arms a
 * 30-second timeout. onThumbnailReady() checks the reply against the single outstanding request
 * and hands the data URL to a one-thread executor for decoding. deliver() passes the bitmap to the
 * caller and starts the next request. queue, current and nextId are plain fields shared by all of
 * these without locking.
 */
package net.telrario.officereader.ui.activities.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.ui.adapters.ThumbnailViewXdwItemAdapter;

import unnamed.ConfirmRunnable;
import unnamed.FlagLogger;
import unnamed.ThreadNameFactory;
import unnamed.ThumbnailRequest;
import unnamed.ThumbnailTask;

public final class XdwThumbnailLoader implements ThumbnailViewXdwItemAdapter.Source, AutoCloseable {
    /**
     * Replies longer than 196608 characters are delivered as null instead of decoded.
     */
    public static final int MAX_DATA_URL_LENGTH = 192 * 1024;

    public final java.util.function.Consumer<String> commandSink;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadNameFactory((byte) 17));
    public final FlagLogger flagLogger = new FlagLogger((byte) 22);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final java.util.ArrayDeque<ThumbnailRequest> queue = new java.util.ArrayDeque<>();
    public int nextId;
    /**
     * The request sent and not yet delivered; while it is set, no other request is sent.
     */
    public ThumbnailRequest current;
    public boolean closed;

    public XdwThumbnailLoader(java.util.function.Consumer<String> commandSink) {
        this.commandSink = commandSink;
    }

    @Override
    public Runnable load(int pageIndex, java.util.function.Consumer<Bitmap> callback) {
        // Rejected requests get null at once and a no-op canceller. A request is rejected when 16
        // are already queued, or when the page is outside 0 to 999. The nextId check keeps
        // ++nextId from overflowing.
        if (closed || pageIndex < 0 || pageIndex >= 1000 || queue.size() >= 16 || nextId == Integer.MAX_VALUE) {
            callback.accept(null);
            return () -> {
            };
        }
        // Pre-increment makes the first sequence 1; replies are matched by this sequence.
        var request = new ThumbnailRequest(++nextId, pageIndex, callback);
        queue.addLast(request);
        startNextRequest();
        return () -> cancelRequest(request);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        queue.clear();
        if (current != null) {
            cancelRequest(current);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public final void startNextRequest() {
        if (closed || current != null || queue.isEmpty()) {
            return;
        }
        var request = queue.removeFirst();
        current = request;
        // The timeout is stored on the request so that deliver() and cancelRequest() can remove it
        // from the handler.
        request.timeout = new ThumbnailTask(this, request, (byte) 0);
        handler.postDelayed(request.timeout, 30_000);
        commandSink.accept("requestThumbnail(" + request.pageIndex + "," + request.sequence + ")");
    }

    public void onThumbnailReady(int sequence, int pageIndex, String dataUrl) {
        var request = current;
        // Only a reply matching the current sequence and page is used; duplicate replies after
        // decoding has started are ignored.
        if (closed || request == null || request.sequence != sequence || request.pageIndex != pageIndex
                || request.decoding) {
            return;
        }
        handler.removeCallbacks(request.timeout);
        if (dataUrl == null || dataUrl.isEmpty() || dataUrl.length() > MAX_DATA_URL_LENGTH) {
            deliver(request, null);
            return;
        }
        request.decoding = true;
        try {
            executor.execute(new ConfirmRunnable(this, dataUrl, request, (byte) 28));
        } catch (RuntimeException error) {
            deliver(request, null);
        }
    }

    public final void deliver(ThumbnailRequest request, Bitmap thumbnail) {
        // A result for a cancelled or superseded request, or one arriving after close, is not
        // passed on. Its bitmap is recycled, and the queue still advances.
        if (current != request || closed || request.cancelled) {
            if (thumbnail != null) {
                thumbnail.recycle();
            }
            if (current == request) {
                current = null;
            }
            startNextRequest();
            return;
        }
        handler.removeCallbacks(request.timeout);
        current = null;
        try {
            // The finally block keeps the queue moving even if the callback throws.
            request.callback.accept(thumbnail);
        } finally {
            startNextRequest();
        }
    }

    public final void cancelRequest(ThumbnailRequest request) {
        if (request.cancelled) {
            return;
        }
        request.cancelled = true;
        queue.remove(request);
        if (current == request) {
            handler.removeCallbacks(request.timeout);
            commandSink.accept("cancelThumbnail(" + request.sequence + ")");
            // While decoding, current stays set; deliver() later sees the cancelled flag, clears
            // current and starts the next request.
            if (!request.decoding) {
                current = null;
                startNextRequest();
            }
        }
    }
}
