/*
 * Calls PdfPageExporter to write the chosen pages of the source into a cache file, then posts the
 * outcome to the model's handler. The shared cancel flag is handed to the exporter as a supplier
 * and read again on the handler. A file that is finished after a cancel or after the model's
 * release is therefore deleted, not kept. On success the model stores the file as pendingFile and
 * shows READY with the suggested name and the page count.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportModel;
import net.telrario.officereader.ui.activities.pdf.PdfPageExporter;

/** Writes the selected pages into a cache PDF; the model then waits for a destination (READY). */
public final class PrepareTask implements Runnable {
    public final PdfPageExportModel model;
    public final String sourcePath;
    public final String sourceName;
    public final int[] pages;
    public final AtomicBoolean cancelFlag;
    public final String suggestedName;

    public PrepareTask(PdfPageExportModel model, String sourcePath, String sourceName, int[] pages, AtomicBoolean cancelFlag,
                       String suggestedName) {
        this.model = model;
        this.sourcePath = sourcePath;
        this.sourceName = sourceName;
        this.pages = pages;
        this.cancelFlag = cancelFlag;
        this.suggestedName = suggestedName;
    }

    @Override
    public void run() {
        File file;
        try {
            // cancelFlag::get lets the exporter read the flag while it works.
            file = PdfPageExporter.prepare(model.getApplication(), sourcePath, null, pages, cancelFlag::get);
        } catch (CancellationException e) {
            // Cancellation ends quietly: the user asked for it, so no failure state is posted.
            return;
        } catch (Exception e) {
            // Any other failure shows the interrupted message, but only when no cancel arrived in
            // the meantime.
            model.handler.post(() -> {
                if (!cancelFlag.get()) model.fail(R.string.pdf_pages_interrupted);
            });
            return;
        }
        final File prepared = file;
        model.handler.post(() -> {
            if (cancelFlag.get() || model.released) {
                prepared.delete();
                return;
            }
            model.pendingFile = prepared;
            model.stateHolder.setValue(new PdfPageExportModel.State(PdfPageExportModel.Phase.READY, suggestedName,
                    pages.length, null, 0));
        });
    }
}
