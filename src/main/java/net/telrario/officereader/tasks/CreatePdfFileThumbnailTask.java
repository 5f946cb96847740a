/*
 * Starts a one-shot PDF thumbnail load for a file through PdfListThumbnails and lets callers
 * cancel it. start and cancel both synchronize on the task, so a cancel that comes first blocks
 * the load, and a later cancel cancels and drops the pending request.
 */
package net.telrario.officereader.tasks;

import android.content.Context;


public final class CreatePdfFileThumbnailTask {

    public final Context appContext;
    public final String filePath;

    public PdfThumbnailRequests.Request request;
    public boolean started;
    public boolean cancelled;

    public CreatePdfFileThumbnailTask(
            Context context,
            String filePath
    ) {
        this.appContext = context == null ? null : context.getApplicationContext();
        this.filePath = filePath;
    }

    public synchronized void cancel() {
        cancelled = true;
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    public synchronized void start() {
        // Once started or cancelled, the task never loads again; a null context or an empty path
        // makes start do nothing.
        if (started || cancelled || appContext == null || filePath == null || filePath.isEmpty()) {
            return;
        }

        started = true;
        request = PdfListThumbnails.get(appContext).load(
                filePath,
                // The request itself stores the thumbnail in the cache; nothing is shown here.
                result -> { }
        );
    }
}
