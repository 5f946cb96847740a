// XDW thumbnail steps: a page request's timeout (loader, kind 0); for the file-list thumbnail,
// the cache check off the UI thread (kind 0) and the first-page request on it (kind 1).
package unnamed;

import android.graphics.Bitmap;

import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.ui.activities.impl.XdwListThumbnailController;
import net.telrario.officereader.ui.activities.impl.XdwThumbnailLoader;
import net.telrario.officereader.ui.adapters.ThumbnailViewXdwItemAdapter;

public final class ThumbnailTask implements Runnable {
    /**
     * Holds either a loader or a list controller; run picks its path by this object's type, and
     * kind only matters for the controller.
     */
    public final Object target;
    public final ThumbnailRequest request;
    public final byte kind;

    public ThumbnailTask(XdwThumbnailLoader loader, ThumbnailRequest request, byte kind) {
        this.target = loader;
        this.request = request;
        this.kind = kind;
    }

    public ThumbnailTask(XdwListThumbnailController controller, byte kind) {
        this.target = controller;
        this.request = null;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (target instanceof XdwThumbnailLoader) {
            // No reply within the timeout: the request gets no thumbnail and the queue moves on.
            ((XdwThumbnailLoader) target).deliver(request, null);
            return;
        }
        XdwListThumbnailController c = (XdwListThumbnailController) target;
        if (kind == 0) {
            if (c.closed) return;
            try {
                // A still-valid cached thumbnail, a refused beginGeneration or any exception
                // clears source, so the later kind 1 run returns at its null check without
                // loading.
                if (c.isCachedThumbnailValid() || !ThumbnailManager.beginGeneration(c.filePath)) {
                    c.source = null;
                    return;
                }
            } catch (Exception e) {
                c.source = null;
                return;
            }
            // The signature taken here is compared after the page loads, so a file that changed in
            // the meantime is not saved as its thumbnail.
            c.generating.set(true);
            c.previousSignature = c.currentFileSignature();
            // closed is checked again under the lock; if the controller closed in between, the
            // generation just begun is released instead of the load being posted.
            synchronized (c.lock) {
                if (c.closed) {
                    c.releaseGeneration();
                    return;
                }
                c.mainHandler.post(c.task);
            }
            return;
        }
        ThumbnailViewXdwItemAdapter.Source source = c.source;
        // running stops a second load from starting while one is in flight; page 0 is the first
        // page.
        if (c.closed || source == null || c.running) return;
        c.running = true;
        c.cancelTask = source.load(0, bitmap -> onFirstPage(c, bitmap));
    }

    /** Saves the first page as the file's list thumbnail off the UI thread, unless the file changed meanwhile. */
    private static void onFirstPage(XdwListThumbnailController c, Bitmap bitmap) {
        c.running = false;
        c.cancelTask = null;
        // Under the lock, a closed controller or a failed load drops the bitmap and releases the
        // generation. Otherwise the bitmap is parked in thumbnail for the executor task, which
        // takes it and clears the field under the same lock.
        synchronized (c.lock) {
            if (c.closed || bitmap == null) {
                XdwListThumbnailController.recycleBitmap(bitmap);
                c.releaseGeneration();
                return;
            }
            c.thumbnail = bitmap;
        }
        try {
            c.executor.execute(() -> {
                Bitmap page;
                synchronized (c.lock) {
                    page = c.thumbnail;
                    c.thumbnail = null;
                    c.generationDone = true;
                }
                try {
                    String signature = c.currentFileSignature();
                    c.fileSignature = signature;
                    // fileSignature is updated every time, but the thumbnail is written only when
                    // a page exists and the signature still equals previousSignature.
                    if (page != null && signature != null && signature.equals(c.previousSignature)) {
                        ThumbnailManager.saveThumbnail(c.appContext, page, ThumbnailManager.getThumbnailFilePath(c.appContext, c.filePath), 320);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    XdwListThumbnailController.recycleBitmap(page);
                    c.releaseGeneration();
                }
            });
        } catch (RuntimeException e) {
            synchronized (c.lock) {
                c.thumbnail = null;
            }
            XdwListThumbnailController.recycleBitmap(bitmap);
            c.releaseGeneration();
        }
    }
}
