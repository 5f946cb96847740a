/*
 * Copies the source into the destination folder under nameBase plus suffix, creating the folder
 * first, then asks the media scanner to index the copy. The result goes back through a weak
 * reference to the executor, so this task never keeps a discarded executor alive; such an executor
 * simply gets no callback.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;

import net.telrario.officereader.executors.SaveFileExecutor;

// Saves the file under the chosen name in the destination folder (never overwriting), on the save
// worker, then reports the result to the dialog on the main thread.
public final class RenameTask implements Runnable {
    public final WeakReference<SaveFileExecutor> owner;
    public final int requestId;
    public final Context appContext;
    public final File source;
    public final File destFolder;
    public final String nameBase;
    public final String suffix;
    public final boolean wantOpen;

    public RenameTask(WeakReference<SaveFileExecutor> owner, int requestId, Context appContext, File source,
                      File destFolder, String nameBase, String suffix, boolean wantOpen) {
        this.owner = owner;
        this.requestId = requestId;
        this.appContext = appContext;
        this.source = source;
        this.destFolder = destFolder;
        this.nameBase = nameBase;
        this.suffix = suffix;
        this.wantOpen = wantOpen;
    }

    @Override
    public void run() {
        // A null suffix adds nothing: base "report" with suffix ".pdf" gives report.pdf, and with
        // null gives report.
        File dest = new File(destFolder, nameBase + (suffix == null ? "" : suffix));
        Exception error = null;
        try {
            // createDirectories also succeeds when the folder already exists, so repeated saves
            // into one folder do not fail here.
            Files.createDirectories(destFolder.toPath());
            // Fails with FileAlreadyExistsException when the name is taken.
            Files.copy(source.toPath(), dest.toPath());
            MediaScannerConnection.scanFile(appContext, new String[]{dest.getAbsolutePath()}, null, null);
        } catch (Exception e) {
            // Any failure, including one from the scan request, leaves saved null and passes the
            // exception on.
            error = e;
        }
        // The lambda can only capture effectively final values, hence these final copies of the
        // outcome.
        final File saved = error == null ? dest : null;
        final Exception failure = error;
        SaveFileExecutor.MAIN_HANDLER.post(() -> {
            // If the executor has been collected, the result is dropped.
            SaveFileExecutor executor = owner.get();
            if (executor != null) executor.onSaveFinished(requestId, saved, nameBase, wantOpen, failure);
        });
    }
}
