/*
 * Runs one background copy off the main thread and posts its result to the owner's handler. Kind
 * 14 takes the export path; every other kind takes the content path. Each constructor fills only
 * its own path's fields and nulls the rest. So the kind must match the constructor: the content
 * path needs the activity constructor, the export path the model one.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.R;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportModel;
import net.telrario.officereader.ui.activities.pdf.PdfPageExporter;

/**
 * Background copies of the PDF viewer: a shared content URI into the cache before it opens (kind 9), and exported pages
 * into the document the user picked (kind 14).
 */
public final class CopyTask implements Runnable {
    public final byte kind;
    public final Object owner;
    public final Context context;
    public final Uri uri;
    public final ContentPathFinder.CopyCancellation cancellation;
    public final String mimeType;
    public final int jobId;
    public final PdfPageExportModel.State state;
    public final File source;
    public final AtomicBoolean cancelFlag;

    public CopyTask(ViewPdfActivity activity, Context context, Uri uri, ContentPathFinder.CopyCancellation cancellation,
                    String mimeType, int jobId, byte kind) {
        this.kind = kind;
        this.owner = activity;
        this.context = context;
        this.uri = uri;
        this.cancellation = cancellation;
        this.mimeType = mimeType;
        this.jobId = jobId;
        this.state = null;
        this.source = null;
        this.cancelFlag = null;
    }

    public CopyTask(PdfPageExportModel model, PdfPageExportModel.State state, File source, Uri destination,
                    AtomicBoolean cancelFlag, byte kind) {
        this.kind = kind;
        this.owner = model;
        this.context = model.getApplication();
        this.uri = destination;
        this.cancellation = null;
        this.mimeType = null;
        this.jobId = 0;
        this.state = state;
        this.source = source;
        this.cancelFlag = cancelFlag;
    }

    @Override
    public void run() {
        if (kind == 14) copyExport();
        else copyContent();
    }

    private void copyContent() {
        final ViewPdfActivity activity = (ViewPdfActivity) owner;
        // A copy that is already cancelled skips the lookup and posts null as its result.
        final Pair<String, String> resolved = cancellation.isCancelled() ? null
                : ContentPathFinder.getFilePath(context, uri, cancellation, null);
        activity.mainHandler.post(() -> {
            // An older job, a cancelled copy or a closing viewer drops the result.
            if (jobId != activity.activeCopyJobId || cancellation.isCancelled() || activity.isFinishing()
                    || activity.isDestroyed()) return;
            // These handles are cleared only by the job that is still current, so a stale job
            // never clears the handles of the newer job that replaced it.
            activity.activeCopyFuture = null;
            activity.activeCopyCancellation = null;
            activity.onDocumentResolved(resolved);
        });
    }

    private void copyExport() {
        final PdfPageExportModel model = (PdfPageExportModel) owner;
        try {
            // The flag's getter is passed as the exporter's cancellation check.
            PdfPageExporter.copyToNewDocument(context, source, uri, cancelFlag::get);
            model.handler.post(() -> {
                // A cancel or a release that happens after the copy drops the SAVED state. That
                // state keeps the old name and count and records the destination URI.
                if (cancelFlag.get() || model.released) return;
                model.stateHolder.setValue(new PdfPageExportModel.State(PdfPageExportModel.Phase.SAVED, state.name,
                        state.count, uri, 0));
            });
        } catch (CancellationException e) {
            // cancel() already reset the model.
        } catch (Exception e) {
            // A failure is reported only if the user has not cancelled by the time the post runs.
            model.handler.post(() -> {
                if (!cancelFlag.get()) model.fail(R.string.pdf_pages_interrupted);
            });
        } finally {
            // The temporary source is deleted on success, on cancellation and on failure, since
            // finally runs after each of them.
            source.delete();
        }
    }
}
