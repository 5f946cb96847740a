// JTD thumbnail steps off the UI thread: kind 2 checks the cache and claims the generation, after which the
// page's data URL is awaited; kind 0 decodes that data URL and saves it as the file's thumbnail.
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.utils.JtdThumbnailCache;

public final class GenerationTask implements Runnable {
    public final JtdThumbnailCache cache;
    public final byte kind;

    public GenerationTask(JtdThumbnailCache cache, byte kind) {
        this.cache = cache;
        this.kind = kind;
    }

    @Override
    public void run() {
        JtdThumbnailCache c = cache;
        if (kind == 2) {
            try {
                if (!c.isActive() || !c.isCacheValid() || c.isSourceLocked() || c.hasValidThumbnail()
                        || !ThumbnailManager.beginGeneration(c.sourceFile.getPath())) {
                    c.close();
                    return;
                }
            } catch (Exception e) {
                c.close();
                return;
            }
            c.generating.set(true);
            c.mainHandler.post(() -> c.awaitingResponse = c.isActive());
            return;
        }
        String dataUrl;
        synchronized (c.lock) {
            dataUrl = c.pendingDataUrl;
            c.pendingDataUrl = null;
            if (c.closed || dataUrl == null) return;
            c.generationHandled = true;
        }
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(dataUrl.substring("data:image/png;base64,".length()), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The source must still be the one the page was rendered from.
            if (bitmap != null && c.isCacheValid()) {
                ThumbnailManager.saveThumbnail(c.appContext, bitmap, ThumbnailManager.getThumbnailFilePath(c.appContext, c.sourceFile.getPath()), 320);
            }
        } catch (Exception | OutOfMemoryError ignored) {
        } finally {
            if (bitmap != null) bitmap.recycle();
            c.releaseGeneration();
            c.close();
        }
    }
}
