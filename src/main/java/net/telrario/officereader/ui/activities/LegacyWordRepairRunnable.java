/*
 * Completes a legacy Word repair attempt for ViewOfficeActivity. The shared AtomicBoolean lets
 * only one completion act. When the request is still pending, the activity alive and its file
 * unchanged, the progress dialog is closed. Then either a recovery activity is opened for the
 * repair copy or the fallback runs. In every other case the repair copy is deleted.
 */
package net.telrario.officereader.ui.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.utils.DialogUtils;

import android.app.Dialog;

public final class LegacyWordRepairRunnable implements Runnable {
    public final Dialog progressDialog;
    public final Uri originalUri;
    public final File sourceFile;
    public final File repairCopy;
    public final Runnable fallback;
    public final AtomicBoolean pending;
    public final ViewOfficeActivity activity;

    public LegacyWordRepairRunnable(Dialog progressDialog, Uri originalUri, File sourceFile, File repairCopy, Runnable fallback, AtomicBoolean pending, ViewOfficeActivity activity) {
        this.progressDialog = progressDialog;
        this.originalUri = originalUri;
        this.sourceFile = sourceFile;
        this.repairCopy = repairCopy;
        this.fallback = fallback;
        this.pending = pending;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Cleared first, on every path, so the activity no longer holds a repair in progress.
        activity.repairInProgress = null;
        // getAndSet(false) claims the request, so any later run holding the same flag sees false
        // and takes the discard path below.
        if (pending.getAndSet(false) && !activity.isFinishing() && !activity.isDestroyed()
                && sourceFile.getPath().equals(activity.filePath)) {
            DialogUtils.dismiss(progressDialog);
            if (repairCopy != null) {
                boolean launched = false;
                try {
                    Intent intent = new Intent(activity, ViewLegacyWordRecoveryActivity.class)
                            .putExtra("legacy_word_repair_copy", repairCopy.getName());
                    // The original URI is passed only when it uses the content scheme, and is
                    // normalized first.
                    if (originalUri != null && ContentResolver.SCHEME_CONTENT.equals(originalUri.getScheme())) {
                        intent.putExtra("legacy_word_repair_original_uri", originalUri.normalizeScheme().toString());
                    }
                    activity.startActivity(intent);
                    activity.finish();
                    launched = true;
                } catch (RuntimeException ignored) {
                    if (!launched) {
                        repairCopy.delete();
                    }
                }
                if (launched) {
                    return;
                }
            }
            // Reached when there is no repair copy or launching the recovery activity failed.
            fallback.run();
            return;
        }

        // Stale or cancelled request: discard the repair copy
        if (repairCopy != null) {
            repairCopy.delete();
        }
    }
}
