/*
 * Keeps state for saving a recovered workbook (save state, output and temp files, source Uri,
 * extension) and offers a static copy into a user-chosen document. copyRecoveredWorkbook checks
 * its inputs, the xls/xlt extension, that the target is a content document other than the source,
 * and that the target's name and size fit before copying. Every refusal or failure is only logged.
 * onCleared flags cancellation, deletes the temp file and shuts the executor down.
 */
package net.telrario.officereader.ui.activities;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.ui.edit.pdf.PdfEditorCopyStore;

import androidx.lifecycle.AndroidViewModel;
import unnamed.Logger2;
import unnamed.MutableState;
import unnamed.SaveState;

public final class RecoveredWorkbookSaveModel
        extends AndroidViewModel {
    public final MutableState state = new MutableState(SaveState.IDLE);
    public File outputFile;
    public Uri sourceUri;
    public String extension;
    public File tempFile;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so a write on one thread is seen by reads on other threads.
     */
    public volatile boolean cancelled;

    public RecoveredWorkbookSaveModel(Application application) {
        super(application);
    }

    @Override
    public void onCleared() {
        cancelled = true;
        // The temp file goes away with the model.
        if (tempFile != null) {
            tempFile.delete();
        }
        tempFile = null;
        executor.shutdown();
    }

    public static void copyRecoveredWorkbook(Application application, File sitePackages, File tempFile,
                                             Uri sourceUri, Uri outputUri, String extension) {
        try {
            // An empty IOException is thrown so every failed precondition takes the same logging
            // path as a failed copy.
            if (application == null || tempFile == null || (!"xls".equals(extension) && !"xlt".equals(extension))
                    || !ContentResolver.SCHEME_CONTENT.equals(outputUri.getScheme())
                    || !DocumentsContract.isDocumentUri(application, outputUri)
                    || PdfEditorCopyStore.sameDocumentUri(sourceUri, outputUri)) {
                throw new IOException();
            }

            // Only copy into an empty target whose display name carries the expected extension.
            try (Cursor cursor = application.getContentResolver().query(
                    outputUri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                    null, null, null)) {
                // The target's name, compared in lowercase, must end with the extension, and its
                // size must be known and exactly 0, so existing content is never overwritten. For
                // example, "Book.XLS" passes for "xls".
                if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)
                        || !cursor.getString(0).toLowerCase(Locale.ROOT)
                        .endsWith("." + extension) || cursor.isNull(1) || cursor.getLong(1) != 0L) {
                    throw new IOException();
                }
            }

            PdfEditorCopyStore.copyToNewDocument(application, sitePackages, tempFile.getPath(),
                    sourceUri, outputUri, null);
        } catch (IOException | RuntimeException ignored) {
            Logger2.log("Recovered copy unavailable");
        }
    }
}
