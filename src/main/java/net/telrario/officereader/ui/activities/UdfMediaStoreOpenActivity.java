/*
 * Takes a source Uri from the launching intent and hands it to a single background thread; a
 * missing Uri or a rejected task shows a load error and finishes. onDestroy marks the activity
 * destroyed, cancels the shared CancellationSignal so a running display-name query stops, and
 * interrupts the executor. destroyed doubles as a once-only guard, so after onDestroy or a first
 * error showLoadErrorAndFinish does nothing.
 */
package net.telrario.officereader.ui.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.OpenableColumns;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.UdfMediaStoreOpenPolicy;

import unnamed.ToastHelper;
import unnamed.HostActivity;
import unnamed.DelayedRunnable;

public final class UdfMediaStoreOpenActivity extends HostActivity {

    public static final int NONE = 0;

    public final ExecutorService executor =
            Executors.newSingleThreadExecutor();
    public final CancellationSignal cancelSignal =
            new CancellationSignal();
    public final AtomicBoolean destroyed = new AtomicBoolean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = UdfMediaStoreOpenPolicy.source(getIntent());
        if (uri == null) {
            showLoadErrorAndFinish();
            return;
        }
        try {
            executor.execute(new DelayedRunnable(this, uri, (byte) 7));
        } catch (RejectedExecutionException rejected) {
            showLoadErrorAndFinish();
        }
    }

    @Override
    public void onDestroy() {
        destroyed.set(true);
        try {
            // Any runtime exception from cancel is swallowed so the executor shutdown and
            // super.onDestroy still run.
            cancelSignal.cancel();
        } catch (RuntimeException ignored) {
        }
        executor.shutdownNow();
        super.onDestroy();
    }

    /** Returns the display name only when the query yields exactly one row. */
    public final String queryDisplayName(Uri uri) {
        // Throws OperationCanceledException once cancelled, checked both before and after the
        // query. Null comes back for no row, a missing or null column, or a second row.
        cancelSignal.throwIfCanceled();
        try (Cursor cursor =
                    getContentResolver().query(uri,
                            new String[] { OpenableColumns.DISPLAY_NAME },
                            null, null, null, cancelSignal)) {
            cancelSignal.throwIfCanceled();
            if (cursor == null || !cursor.moveToFirst()) return null;
            int index =
                    cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (index < 0 || cursor.isNull(index)) return null;
            String displayName = cursor.getString(index);
            if (cursor.moveToNext()) return null;
            return displayName;
        }
    }

    public final void showLoadErrorAndFinish() {
        // getAndSet lets only the first caller show the toast and finish.
        if (destroyed.getAndSet(true)
                || isFinishing() || isDestroyed()) return;
        try {
            ToastHelper.show(this, R.string.err_msg_load_file);
        } catch (RuntimeException ignored) {
        }
        finish();
    }
}
