/*
 * Fetches page thumbnails from a dialog host and caches the decoded bitmaps. Each page index has
 * one request, shared by every callback waiting on it, and at most two requests are outstanding
 * with the host at once. load queues a request and dispatchNext sends it out. decodeThumbnail
 * takes the host's data-URL reply and decodes it on a single background thread. finishRequest then
 * hands the bitmap, or null, to every waiting callback and starts the next request. The maps and
 * the queue are touched only on the main thread, and a timeout posted for each request covers a
 * missing reply.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.telrario.officereader.ui.adapters.ThumbnailViewXdwItemAdapter;
import net.telrario.officereader.ui.fragments.dialogs.HwpThumbnailDialogFragment;

public final class ThumbnailLoader implements ThumbnailViewXdwItemAdapter.Source {
    /**
     * Caps the size of requestsById, so it also caps how many requests the host sees at once; it
     * also sizes the decode queue.
     */
    private static final int MAX_ACTIVE_REQUESTS = 2;
    /**
     * Delay after which the timeout task posted for an active request runs.
     */
    private static final long REQUEST_TIMEOUT_MS = 15000L;
    /**
     * Replies longer than this are rejected before any decoding starts.
     */
    private static final int MAX_THUMBNAIL_BASE64_CHARS = 524288;
    /**
     * Byte budget passed to the bitmap cache: 4 * 1024 * 1024 = 4194304.
     */
    private static final int DECODE_CACHE_BYTES = 4 * 1024 * 1024;
    public static final AtomicLong REQUEST_ID = new AtomicLong();

    public final ThumbnailOwner host;
    public final Handler mainHandler;
    public final ThreadPoolExecutor decodeExecutor;
    public final BitmapLruCache bitmapCache;
    /**
     * Holds waiting and active requests by page index, so repeated loads of one page share one
     * request.
     */
    public final HashMap<Integer, ScheduledWork> requestsByIndex;
    /**
     * Holds only active requests, keyed by the id passed to the host; its size is what the
     * concurrency cap counts.
     */
    public final HashMap<Long, ScheduledWork> requestsById;
    /**
     * FIFO of requests that have not yet been sent to the host.
     */
    public final ArrayDeque<ScheduledWork> waitingQueue;

    public boolean running;
    public boolean released;

    public ThumbnailLoader(ThumbnailOwner host) {
        this.host = host;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // One worker thread and a bounded queue of two can hold at most three decode jobs at once.
        // Any further submit throws RejectedExecutionException, which decodeThumbnail turns into a
        // null result.
        this.decodeExecutor = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(MAX_ACTIVE_REQUESTS),
                new ThreadFactoryImpl((byte) 13));
        this.bitmapCache = new BitmapLruCache(DECODE_CACHE_BYTES, (byte) 3);
        this.requestsByIndex = new HashMap<>();
        this.requestsById = new HashMap<>();
        this.waitingQueue = new ArrayDeque<>();
    }

    @Override
    public Runnable load(int index, Consumer<Bitmap> callback) {
        // After release the callback is never invoked, and a MaintenanceTask is returned instead.
        if (released) {
            return new MaintenanceTask((byte) 11);
        }

        // A cached bitmap that has not been recycled is delivered synchronously, before load
        // returns.
        Bitmap cached = (Bitmap) bitmapCache.get(index);
        if (cached != null && !cached.isRecycled()) {
            callback.accept(cached);
            return new MaintenanceTask((byte) 11);
        }

        // Two loads of the same page before it finishes enqueue one request with two callbacks.
        ScheduledWork request = requestsByIndex.get(index);
        if (request == null) {
            request = new ScheduledWork(index, REQUEST_ID.incrementAndGet());
            requestsByIndex.put(index, request);
            waitingQueue.addLast(request);
        }
        request.pending.add(callback);
        dispatchNext();
        return new DispatchTask(this, request, callback, index, (byte) 5);
    }

    /**
     * Stops dispatching and drops every request. Timeout tasks are removed, running decodes are
     * interrupted, callbacks are discarded without being called, and the cancelled decode jobs
     * still in the queue are purged. Dispatching stays off until running is set again.
     */
    public void cancelAll() {
        running = false;
        for (ScheduledWork request : requestsByIndex.values()) {
            if (request.handler != null) {
                mainHandler.removeCallbacks(request.handler);
            }
            if (request.future != null) {
                request.future.cancel(true);
            }
            request.pending.clear();
        }
        decodeExecutor.purge();
        waitingQueue.clear();
        requestsByIndex.clear();
        requestsById.clear();
    }

    public void dispatchNext() {
        // The loop stops when two requests are active, the queue is empty, or the loader is
        // stopped or released.
        while (running && !released && requestsById.size() < MAX_ACTIVE_REQUESTS
                && !waitingQueue.isEmpty()) {
            ScheduledWork request = waitingQueue.removeFirst();
            final int index = request.index;
            final long requestId = request.timeoutMillis;
            // A request whose callbacks have all been removed is forgotten without contacting the
            // host.
            if (request.pending.isEmpty()) {
                requestsByIndex.remove(index);
                continue;
            }

            // The request is registered as active before the host call, so a synchronous reply or
            // failure can find it in requestsById.
            requestsById.put(requestId, request);
            request.handler = new UiResultTask(this, request, (byte) 17);
            // Arms the timeout; finishRequest removes it when the request ends.
            mainHandler.postDelayed(request.handler, REQUEST_TIMEOUT_MS);
            try {
                HwpThumbnailDialogFragment.Host dialogHost = host.fragment.findHost();
                if (dialogHost == null) {
                    throw new IllegalStateException("HWP thumbnail host unavailable");
                }
                dialogHost.requestHwpThumbnail(index, requestId);
            } catch (RuntimeException e) {
                finishRequest(request, null);
            }
        }
    }

    /**
     * Only the instance currently registered under its id is accepted. A late decode, or a finish
     * after the timeout has already run, just recycles its bitmap, so each request completes once.
     */
    public void finishRequest(ScheduledWork request, Bitmap bitmap) {
        final long requestId = request.timeoutMillis;
        // A released loader or a request that is no longer active drops its bitmap.
        if (released || requestsById.get(requestId) != request) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        }

        // Both maps and the timeout are cleared before delivery, so a callback that calls load
        // again starts a fresh request.
        requestsById.remove(requestId);
        requestsByIndex.remove(request.index);
        mainHandler.removeCallbacks(request.handler);

        if (bitmap != null) {
            // Only non-null bitmaps are cached, so a failed or timed-out page is requested again
            // on its next load.
            bitmapCache.put(request.index, bitmap);
        }
        // Iterates over a copy so that callbacks changing the pending list cannot disturb the
        // loop; after delivery, the freed slot goes to the next waiting request.
        ArrayList<Consumer<Bitmap>> callbacks = new ArrayList<Consumer<Bitmap>>(request.pending);
        request.pending.clear();
        for (Consumer<Bitmap> callback : callbacks) {
            callback.accept(bitmap);
        }
        dispatchNext();
    }

    /**
     * Can be called from any thread; off the main thread it re-posts itself with the same
     * arguments.
     */
    public void decodeThumbnail(int index, long requestId, String value) {
        // Request state is only touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new DecodeThumbnailTask(this, index, requestId, value));
            return;
        }

        ScheduledWork request = requestsById.get(requestId);
        // Ignores stale replies: an unknown id, an id now used for another index, a stopped or
        // released loader, or a second reply to the same request.
        if (!running || released || request == null || request.index != index || request.done) {
            return;
        }
        // Set before decoding so a duplicate reply cannot start a second decode. The timeout can
        // still end the request meanwhile, and finishRequest then recycles the late bitmap.
        request.done = true;

        // Accepts only PNG or JPEG data URLs of at most 524288 characters; anything else ends the
        // request with null.
        if (value == null || value.length() > MAX_THUMBNAIL_BASE64_CHARS
                || (!value.startsWith("data:image/png;base64,")
                        && !value.startsWith("data:image/jpeg;base64,"))) {
            finishRequest(request, null);
            return;
        }

        try {
            request.future = decodeExecutor.submit(
                    () -> {
                        Bitmap bitmap = null;
                        try {
                            // Decodes the text after the first comma. Bad Base64 throws
                            // IllegalArgumentException and leaves the bitmap null, and image bytes
                            // that cannot be decoded also give null.
                            byte[] data = android.util.Base64.decode(value.substring(value.indexOf(',') + 1), android.util.Base64.DEFAULT);
                            bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
                        } catch (IllegalArgumentException ignored) {
                        }
                        final Bitmap decoded = bitmap;
                        // The result returns through the main thread, where finishRequest checks
                        // that the request is still current.
                        mainHandler.post(() -> finishRequest(request, decoded));
                    });
        } catch (RejectedExecutionException e) {
            finishRequest(request, null);
        }
    }
}
