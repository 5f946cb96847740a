/*
 * Kind 1: one queued PDF list-thumbnail job. The thumbnail pool only looks up a stored thumbnail;
 * a missing one is handed to the single-thread render pool, which generates it (one generation per
 * file at a time) and looks again. Queued jobs run fewest attempts first, then oldest first.
 */
package unnamed;

import android.os.SystemClock;

import net.telrario.officereader.tasks.PdfThumbnailRequests;
import net.telrario.officereader.tasks.PdfThumbnailWorkController;
import net.telrario.officereader.tasks.ThumbnailRequest;

public final class RenderCallback implements Runnable, Comparable<RenderCallback> {
    public final byte kind;
    public final PdfThumbnailRequests requests;
    public final ThumbnailRequest entry;
    public final boolean render;
    public final int attempts;
    public final long timestamp;

    public RenderCallback(byte kind, PdfThumbnailRequests requests, ThumbnailRequest entry, boolean render) {
        this.kind = kind;
        this.requests = requests;
        this.entry = entry;
        this.render = render;
        this.attempts = entry.attempts;
        this.timestamp = entry.timestamp;
    }

    @Override
    public int compareTo(RenderCallback other) {
        return attempts != other.attempts ? Integer.compare(attempts, other.attempts) : Long.compare(timestamp, other.timestamp);
    }

    @Override
    public void run() {
        final PdfThumbnailRequests r = requests;
        final ThumbnailRequest e = entry;
        final long pause = r.pauseGeneration;
        // The job stops as soon as nobody waits for it, the list pauses, or background work is not allowed.
        CancelSignal2 stop = new CancelSignal2((byte) 0,
                () -> !r.isActive(e) || pause != r.pauseGeneration || !PdfThumbnailWorkController.canRunBackgroundWork());
        PdfThumbnailRequests.Result result;
        boolean interrupted = false;
        try {
            result = r.source.queryThumbnail(e.path);
            // While another generation of the same file runs, the waiting callers get no thumbnail now.
            if (render && result.file == null && !result.locked && r.signatures.tryBegin(e.path)) {
                try {
                    r.source.generateThumbnail(e.path, stop, 0);
                } finally {
                    r.signatures.finish(e.path);
                }
                interrupted = stop.getAsBoolean();
                result = r.source.queryThumbnail(e.path);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            result = new PdfThumbnailRequests.Result(null, "", false, e.message);
        }
        synchronized (r.lock) {
            // A removed or replaced entry no longer belongs to this job.
            if (e.pageData != this) return;
            e.pageData = null;
            e.message = result.key;
            if (result.file == null && !result.locked) {
                if (!render) {
                    r.startTask(e, true);
                    return;
                }
                if (interrupted) {
                    // Paused or left while generating: tried again when the list resumes.
                    e.attempts++;
                    e.timestamp = SystemClock.uptimeMillis();
                    r.scheduleRetry(e);
                    return;
                }
            }
            r.cacheResult(e);
            r.finishRequests(e, result);
        }
    }
}
