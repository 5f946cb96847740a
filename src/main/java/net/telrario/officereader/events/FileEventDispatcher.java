package net.telrario.officereader.events;

import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DispatchRunnable3;
import unnamed.DispatcherHolder;
import unnamed.FileEventRunnable;
import unnamed.UiResultTask;

/**
 * Application-wide dispatcher for file-related events.
 *
 * <p>Events are posted through the dispatcher's handler to a single global listener set.</p>
 */
public final class FileEventDispatcher {

    /**
     * Every listener callback is delivered through this handler, so listeners run on its looper's
     * thread.
     */
    public final Handler handler;
    /**
     * A set, so adding the same listener twice registers it once; add and remove may happen while
     * a dispatch is iterating.
     */
    public final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    // Thumbnail coalescing: batch rapid notifyThumbnailReady() calls into one delayed dispatch.
    public final ConcurrentHashMap.KeySetView<String, Boolean> thumbnailPaths =
            ConcurrentHashMap.newKeySet();
    /**
     * Only the call that flips this from false to true posts a drain, so at most one drain is
     * pending while it stays true.
     */
    public final AtomicBoolean thumbnailScheduled = new AtomicBoolean();

    public interface Listener {
        default void onFileDeleted(String filePath) {}
        default void onFileRenamed(String oldFilePath, String newFilePath) {}
        default void onThumbnailReady(String filePath) {}
        default void onReadingProgressChanged(String filePath, String localizedProgress) {}
    }

    public FileEventDispatcher(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns the shared dispatcher instance.
     */
    public static FileEventDispatcher getInstance() {
        return DispatcherHolder.instance;
    }

    /**
     * Adds a listener for file events.
     *
     * <p>No-op if {@code listener} is {@code null}.</p>
     */
    public void addListener(Listener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removes a previously registered listener.
     *
     * <p>No-op if {@code listener} is {@code null}.</p>
     */
    public void removeListener(Listener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Records a path whose thumbnail is ready.
     *
     * <p>Uses a coalesced single dispatch: multiple calls within the same delay window
     * result in only one scheduled drain.</p>
     */
    public void notifyThumbnailReady(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }

        // The path is added before the flag check, so a drain already pending still picks it up. A
        // path repeated within the window is kept once.
        this.thumbnailPaths.add(filePath);
        if (this.thumbnailScheduled.compareAndSet(false, true)) {
            // Calls arriving within these 32 ms join the same batch.
            this.handler.postDelayed(new DispatchRunnable3((byte) 6, this), 32);
        }
    }

    /**
     * Posts a one-shot notification after a file has been deleted.
     */
    public void notifyFileDeleted(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        // Drops the path from the pending batch, so a drain that has not run yet does not report a
        // thumbnail for a deleted file.
        this.thumbnailPaths.remove(filePath);
        this.handler.post(new UiResultTask(this, filePath, (byte) 7));
    }

    /**
     * Posts a one-shot notification after a file has been renamed.
     */
    public void notifyFileRenamed(String oldFilePath, String newFilePath) {
        if (oldFilePath == null || oldFilePath.isEmpty() || newFilePath == null || newFilePath.isEmpty()) {
            return;
        }
        // The old path is dropped from the pending batch; the new path is not added.
        this.thumbnailPaths.remove(oldFilePath);
        this.handler.post(new FileEventRunnable(this, oldFilePath, newFilePath, (byte) 0));
    }

    /**
     * Posts an immediate notification that reading progress has changed for a file.
     */
    public void notifyReadingProgressChanged(String filePath, String localizedProgress) {
        // Unlike the other notifiers, there is no argument check here: null or empty values are
        // posted as given.
        this.handler.post(new FileEventRunnable(this, filePath, localizedProgress, (byte) 1));
    }
}
