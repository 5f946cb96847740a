/*
 * Takes the document source chosen by ExternalDocumentOpenPolicy and hands the work to a single
 * background thread. onCreate resolves the source Uri and queues a UiResultTask, failing at once
 * when there is no source or the executor rejects the task. queryFileInfo reads the source's
 * metadata under the shared CancellationSignal. failAndFinish and onDestroy share the finished
 * flag, so the error toast and finish happen at most once. onDestroy cancels the signal and stops
 * the executor.
 */
package net.telrario.officereader.ui.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.ExternalDocumentOpenPolicy;

import unnamed.ToastHelper;
import unnamed.HostActivity;
import unnamed.JsMessage;
import unnamed.UiResultTask;

public final class ExternalDocumentOpenActivity extends HostActivity {
    public static final int NO_ERROR_CODE = 0;

    /**
     * With a single thread, queued tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final CancellationSignal cancellationSignal = new CancellationSignal();
    /**
     * Set by the first failAndFinish call and by onDestroy.
     */
    public final AtomicBoolean finished = new AtomicBoolean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri sourceUri = ExternalDocumentOpenPolicy.source(this, getIntent());
        if (sourceUri == null) {
            failAndFinish();
            return;
        }
        try {
            executor.execute(new UiResultTask(this, sourceUri, (byte) 6));
        } catch (RejectedExecutionException rejected) {
            failAndFinish();
        }
    }

    // Reads the display name of the source; no row or more than one row yields a marker result.
    public final JsMessage queryFileInfo(@NonNull Uri sourceUri) {
        // throwIfCanceled raises OperationCanceledException, so cancelling the signal stops the
        // work both before the query and right after it returns. The try-with-resources block
        // closes the cursor on every path.
        cancellationSignal.throwIfCanceled();
        try (Cursor cursor = getContentResolver().query(
                sourceUri,
                new String[] { OpenableColumns.DISPLAY_NAME },
                null,
                null,
                null,
                cancellationSignal)) {
            cancellationSignal.throwIfCanceled();
            if (cursor == null || !cursor.moveToFirst()) {
                return JsMessage.NOT_FOUND;
            }
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // A missing column or a null value gives a null name instead of an error.
            String fileName = nameIndex < 0 || cursor.isNull(nameIndex)
                    ? null
                    : cursor.getString(nameIndex);
            if (cursor.moveToNext()) {
                return JsMessage.MULTIPLE;
            }
            return new JsMessage(fileName, false);
        }
    }

    public final void failAndFinish() {
        // getAndSet lets only the first caller through. A toast that throws is ignored so that
        // finish still runs.
        if (!finished.getAndSet(true) && !isFinishing() && !isDestroyed()) {
            try {
                ToastHelper.showError(this, R.string.err_msg_load_file);
            } catch (RuntimeException ignored) {
            }
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Setting the flag first makes any later failAndFinish call do nothing. shutdownNow drops
        // queued tasks and interrupts a running one.
        finished.set(true);
        try {
            cancellationSignal.cancel();
        } catch (RuntimeException ignored) {
        }
        executor.shutdownNow();
        super.onDestroy();
    }
}
