package net.telrario.officereader.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import net.telrario.officereader.R;
import net.telrario.officereader.model.RecentItem;

/**
 * Binds the reading-info block of the file-properties dialog.
 * <p>
 * Polls the snapshot supplier while pagination is pending, rebinds the rows
 * when the snapshot changes, and tears everything down when the view is
 * detached or the dialog is gone.
 */
public final class ReadingInfoUpdater implements Runnable, View.OnAttachStateChangeListener {

    public final String fileName;
    public FutureTask<?> task;
    public final WeakReference<Dialog> dialogRef;
    public final WeakReference<View> viewRef;
    public FilePropertiesReadingInfo.Snapshot snapshot; // null when absent or of another kind
    public ReadingState readingState; // initial snapshot, last-opened time and storage label
    public Supplier<FilePropertiesReadingInfo.Snapshot> snapshotSupplier; // polled for fresh snapshots while pagination is pending
    public final boolean hasSupplier; // snapshotSupplier != null at construction; selects which snapshot is shown
    public boolean cancelled; // cancellation flag for the pagination poll loop

    public ReadingInfoUpdater(Dialog dialog, View blockView, String fileName,
                              FilePropertiesReadingInfo.Snapshot initialSnapshot,
                              RecentItem itemForLastOpened,
                              Supplier<FilePropertiesReadingInfo.Snapshot> snapshotSupplier) {
        this.dialogRef = new WeakReference<>(dialog);
        this.viewRef = new WeakReference<>(blockView);
        this.fileName = fileName;
        FilePropertiesReadingInfo.Snapshot initial = initialSnapshot;
        // A snapshot whose kind differs from this file's kind is dropped, so counts from another
        // document type are never shown.
        if (initial != null && initial.kind != FilePropertiesReadingInfo.kindOf(fileName)) {
            initial = null; // foreign-kind guard
        }
        this.snapshot = initial;
        this.snapshotSupplier = snapshotSupplier;
        this.hasSupplier = snapshotSupplier != null;
        this.readingState = new ReadingState(initial,
                itemForLastOpened != null ? itemForLastOpened.openTimestamp : 0L,
                0);
    }

    @Override
    public void run() {
        View view = viewRef.get();
        Dialog dialog = dialogRef.get();
        // Once the view is detached or the dialog is gone, the whole update is torn down, not just
        // this tick.
        if (cancelled || view == null || !view.isAttachedToWindow()
                || dialog == null || !dialog.isShowing()) {
            cancel();
            return;
        }
        Supplier<FilePropertiesReadingInfo.Snapshot> supplier = snapshotSupplier;
        // cancel() or pollPagination() cleared the supplier, so a tick already queued ends here
        // without rebinding.
        if (supplier == null) return; // polling already stopped
        FilePropertiesReadingInfo.Snapshot s = supplier.get();
        // Same kind check as in the constructor. A mismatch becomes null, which clears the rows.
        if (s != null && s.kind != FilePropertiesReadingInfo.kindOf(fileName)) {
            s = null;
        }
        // A null on either side always counts as a change, so clearing or first filling the rows
        // is never skipped.
        boolean contentChanged = s == null || snapshot == null
                || s.total != snapshot.total || s.position != snapshot.position
                || s.paginationPending != snapshot.paginationPending;
        snapshot = s;
        if (contentChanged) {
            updateViews();
        }
        // Rebinds happen before deciding whether to schedule the next tick.
        pollPagination();
    }

    public void pollPagination() {
        if (cancelled || snapshotSupplier == null || snapshot == null
                || !snapshot.paginationPending) {
            // Clearing the supplier makes any later run() return early. Polling stops as soon as
            // pagination is no longer pending.
            snapshotSupplier = null; // stop polling
            return;
        }
        // Re-posts this same Runnable every 500 ms. cancel() removes it by identity.
        FilePropertiesReadingInfo.mainHandler.postDelayed(this, 500L);
    }

    public void cancel() {
        cancelled = true;
        snapshotSupplier = null;
        FilePropertiesReadingInfo.mainHandler.removeCallbacks(this);
        if (task != null) {
            // cancel(true) interrupts a running task. remove() drops it from the executor queue if
            // it has not started.
            task.cancel(true);
            FilePropertiesReadingInfo.executor.remove(task);
        }
        View view = viewRef.get();
        // Unregister so a later detach does not call cancel() again.
        if (view != null) view.removeOnAttachStateChangeListener(this);
    }

    public void updateViews() {
        View view = viewRef.get();
        Dialog dialog = dialogRef.get();
        if (cancelled || view == null || dialog == null || !dialog.isShowing()) return;

        FilePropertiesReadingInfo.Snapshot snapshot;
        // Chosen by the flag fixed at construction. After polling stops, the last polled snapshot
        // stays in use.
        if (hasSupplier) {
            snapshot = this.snapshot; // latest polled snapshot
        } else {
            snapshot = readingState.snapshot; // snapshot given at construction
        }
        ReadingState state = readingState;
        FilePropertiesReadingInfo.Snapshot fbSnapshot = snapshot;
        long openedAt = state.lastOpenedAt;
        int completionRes = state.completionRes;
        // A negative timestamp is treated like 0, meaning no last-opened time and empty text.
        long lastOpenedMillis = Math.max(0L, openedAt);
        Context context = view.getContext();
        NumberFormat numberFormat = NumberFormat.getIntegerInstance(
                context.getResources().getConfiguration().getLocales().get(0));
        String countText = "";
        String positionText = "";
        // Total wins; else the pending cue while pagination is still running.
        if (fbSnapshot != null && fbSnapshot.total > 0) {
            // kind 2 counts slides, 3 sheets, anything else pages.
            int countFormat = fbSnapshot.kind == 2 ? R.string.properties_count_slides
                    : fbSnapshot.kind == 3 ? R.string.properties_count_sheets
                    : R.string.properties_count_pages;
            countText = context.getString(countFormat, numberFormat.format(fbSnapshot.total));
            // Position as "{position} / {total}", only when position > 0.
            if (fbSnapshot.position > 0) {
                positionText = numberFormat.format(fbSnapshot.position)
                        + " / " + numberFormat.format(fbSnapshot.total);
            }
        } else if (fbSnapshot != null && fbSnapshot.paginationPending) {
            // Pagination is in flight: show the pending cue.
            countText = context.getString(R.string.properties_pages_pending);
            // Position only, the total is still unknown.
            if (fbSnapshot.position > 0) {
                positionText = context.getString(R.string.properties_page_position,
                        numberFormat.format(fbSnapshot.position));
            }
        }
        FilePropertiesSummary.bindCount(view, countText);
        FilePropertiesReadingInfo.bindRow(view, R.id.file_properties_last_position, positionText);
        // Last opened text.
        String openedTextMillis = "";
        if (lastOpenedMillis > 0L) {
            Date date = new Date(lastOpenedMillis);
            openedTextMillis = DateFormat.getDateFormat(context).format(date)
                    + " " + DateFormat.getTimeFormat(context).format(date);
        }
        FilePropertiesReadingInfo.bindRow(view, R.id.file_properties_last_opened, openedTextMillis);
        // A completionRes of 0 means no string resource, and the storage row gets empty text.
        String completion = completionRes != 0 ? context.getString(completionRes) : "";
        FilePropertiesReadingInfo.bindRow(view, R.id.file_properties_storage, completion);
        // Hide the block when no row is visible; every visible row gets a 12dp top margin,
        // except the first one when the dates section is not visible.
        ViewGroup block = view.findViewById(R.id.file_properties_reading_info);
        if (block == null) return;
        View dates = view.findViewById(R.id.file_properties_dates);
        boolean datesVisible = dates != null && dates.getVisibility() == View.VISIBLE;
        boolean anyVisible = false;
        boolean seenVisibleRow = datesVisible; // if dates are visible, the first visible row gets a top margin too
        for (int i = 0; i < block.getChildCount(); i++) {
            View child = block.getChildAt(i);
            // Only GONE rows are skipped. INVISIBLE rows still count as visible and get a margin.
            if (child.getVisibility() == View.GONE) continue;
            anyVisible = true;
            // Every row in the block must use MarginLayoutParams, or this cast throws.
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // dp to px, for example 12 dp at density 2.0 gives 24 px.
            int topDp = seenVisibleRow ? Math.round(12f * view.getResources().getDisplayMetrics().density) : 0;
            lp.topMargin = topDp;
            child.setLayoutParams(lp);
            seenVisibleRow = true;
        }
        block.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
    }

    @Override public void onViewAttachedToWindow(View v) { }

    /**
     * Detaching ends polling and the background task.
     */
    @Override public void onViewDetachedFromWindow(View v) { cancel(); }
}
