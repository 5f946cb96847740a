package net.telrario.officereader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.telrario.officereader.R;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.services.RecentService;

// The reading-info block of the file properties sheet: page, slide or sheet count and position,
// last opened time and storage. The slow lookups run on one background thread.
public final class FilePropertiesReadingInfo {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    static {
        executor.allowCoreThreadTimeOut(true);
    }

    /** A document overview: kind (1 pages, 2 slides, 3 sheets), total, current position (1-based, 0 for none). */
    public static final class Snapshot {
        public final int kind;
        public final int total;
        public final int position;
        public final boolean paginationPending;

        public Snapshot(int kind, int total, int position) {
            this(kind, total, position, false);
        }

        public Snapshot(int kind, int total, int position, boolean paginationPending) {
            this.kind = kind;
            this.total = total;
            this.position = position;
            this.paginationPending = paginationPending;
        }
    }

    /** The kind of overview a file has: 2 for presentations, 3 for spreadsheets, 1 for paged documents. */
    public static int kindOf(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "ppt": case "pptx": case "pps": case "ppsx": case "pot": case "potx": case "odp":
                return 2;
            case "xls": case "xlsx": case "xlsm": case "xlt": case "xltx": case "ods": case "csv": case "tsv":
                return 3;
            default:
                return 1;
        }
    }

    /** Sets one row's value and hides the row when the value is empty. */
    public static void bindRow(View view, int valueId, String text) {
        TextView value = view.findViewById(valueId);
        if (value == null) return;
        value.setText(text);
        View row = value.getParent() instanceof View && ((View) value.getParent()).getId() != R.id.file_properties_reading_info
                ? (View) value.getParent() : value;
        row.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds the block at once from what is known, then looks up when the file was last opened and
     * where it is stored in the background and rebinds. A supplier is polled while pagination runs.
     */
    public static void loadInto(Dialog dialog, View layoutView, String filePath, Snapshot snapshot,
                                RecentItem recentItem, Supplier<Snapshot> snapshotSupplier) {
        if (dialog == null || layoutView == null || filePath == null) return;
        ReadingInfoUpdater updater = new ReadingInfoUpdater(dialog, layoutView, filePath, snapshot, recentItem, snapshotSupplier);
        layoutView.addOnAttachStateChangeListener(updater);
        updater.updateViews();
        Context appContext = layoutView.getContext().getApplicationContext();
        FutureTask<Void> task = new FutureTask<>(() -> {
            RecentItem item = recentItem != null ? recentItem : new RecentService().getItem(filePath);
            long openedAt = item != null ? item.openTimestamp : 0L;
            int storage = isAppPrivate(appContext, filePath) ? R.string.properties_storage_private : 0;
            mainHandler.post(() -> {
                if (updater.cancelled) return;
                updater.readingState = new ReadingState(updater.readingState.snapshot, openedAt, storage);
                updater.updateViews();
                if (updater.hasSupplier) mainHandler.post(updater);
            });
            return null;
        });
        updater.task = task;
        executor.execute(task);
    }

    static boolean isAppPrivate(Context context, String filePath) {
        String path = new File(filePath).getAbsolutePath();
        File external = context.getExternalFilesDir(null);
        return path.startsWith(context.getFilesDir().getParent() + File.separator)
                || (external != null && path.startsWith(external.getParent() + File.separator));
    }
}
