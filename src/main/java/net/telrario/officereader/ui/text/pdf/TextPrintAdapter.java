/*
 * Connects the Android print framework to TextPdfRenderer for a text file. print() builds the
 * adapter, ties it to the activity's lifecycle when it has one, and asks PrintManager to start
 * with A4 and 500-mil margins. Each onLayout and onWrite call wraps its cancellation signal in a
 * task and hands it to startTask. startTask cancels the previous task and runs the new work on a
 * single worker thread, so at most one job runs at a time. onFinish marks the adapter finished,
 * detaches the observer, cancels the active task and shuts the executor down. Later work then runs
 * on the calling thread against a cancelled task.
 */
package net.telrario.officereader.ui.text.pdf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.text.pdf.TextPdfRenderer.PageSpec;
import net.telrario.officereader.utils.PrintUtils;

import unnamed.AppLogger;
import unnamed.CancelListener;
import unnamed.CancelableFileRead;
import unnamed.ConfirmRunnable;
import androidx.lifecycle.Lifecycle;
import unnamed.LifecycleCallback;
import unnamed.LifecycleOwner;
import unnamed.PageRangeStart;
import unnamed.PrintRunnable;
import unnamed.ThreadNameFactory;
import unnamed.ToastUtils;

public final class TextPrintAdapter extends PrintDocumentAdapter {

    /**
     * Mils are thousandths of an inch, and PDF points are 1/72 inch. For example, 500 mils gives
     * round(36.0), which is 36 points, and A4's 8268 mils wide gives 595.
     */
    public static int millisToPoints(int mils) {
        return (int) Math.round(mils * 72d / 1000d);
    }

    /**
     * Returns the requested pages as sorted, non-overlapping ranges inside 0..pageCount-1. A null
     * array or a page count of zero or less gives an empty array.
     */
    public static PageRange[] clipRanges(PageRange[] ranges, int pageCount) {
        if (ranges == null || pageCount <= 0) {
            return new PageRange[0];
        }
        ArrayList<PageRange> selected = new ArrayList<>();
        // The caller's array is sorted on a copy, so it stays unchanged.
        PageRange[] ordered = ranges.clone();
        Arrays.sort(ordered, Comparator.comparingInt(new PageRangeStart((byte) 0)));
        for (PageRange range : ordered) {
            int start = range.getStart();
            int end = Math.min(range.getEnd(), pageCount - 1);
            // A range that starts past the last page is dropped. For example, with 5 pages [7-9]
            // clamps to start 7 and end 4, so it is skipped.
            if (start > end) {
                continue;
            }
            int last = selected.size() - 1;
            // Ranges that overlap or touch are merged, so [0-2] and [3-5] become [0-5]. The long
            // math keeps end + 1 from overflowing when a range ends at Integer.MAX_VALUE.
            if (last >= 0 && start <= (long) selected.get(last).getEnd() + 1L) {
                PageRange prev = selected.get(last);
                selected.set(last, new PageRange(prev.getStart(), Math.max(prev.getEnd(), end)));
            } else {
                selected.add(new PageRange(start, end));
            }
        }
        return selected.toArray(new PageRange[0]);
    }

    /**
     * Turns the selected media size and minimum margins into a PageSpec in points. Missing margins
     * count as zero, and the PageSpec constructor rejects sizes it cannot use.
     */
    public static PageSpec pageSpecOf(PrintAttributes attributes) {
        PrintAttributes.MediaSize media = attributes.getMediaSize();
        if (media == null) {
            AppLogger.fail("Missing print media");
            return null;
        }
        PrintAttributes.Margins minMargins = attributes.getMinMargins();
        if (minMargins == null) {
            minMargins = PrintAttributes.Margins.NO_MARGINS;
        }
        return new PageSpec(millisToPoints(media.getWidthMils()),
                millisToPoints(media.getHeightMils()),
                millisToPoints(minMargins.getLeftMils()),
                millisToPoints(minMargins.getTopMils()),
                millisToPoints(minMargins.getRightMils()),
                millisToPoints(minMargins.getBottomMils()));
    }

    public static final int defaultFlags = 0;

    /**
     * Returns true only when PrintManager accepted the job. When it did not, the toast is shown
     * only if PrintUtils.isPrintContextUsable still allows it.
     */
    public static boolean print(Activity activity, File file, String charsetName) {
        if (!PrintUtils.tryStartPrint(activity)) {
            return false;
        }
        boolean started = false;
        try {
            PrintManager manager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
            if (manager != null) {
                TextPrintAdapter adapter = new TextPrintAdapter(file, charsetName, activity.getCacheDir(),
                        activity.getString(R.string.err_print_file));
                try {
                    if (activity instanceof LifecycleOwner) {
                        Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
                        adapter.lifecycleRef = new WeakReference<>(lifecycle);
                        lifecycle.addObserver(adapter.lifecycleObserver);
                    }
                    // A 500-mil margin is 36 points, so these defaults give the same page as
                    // PageSpec.a4().
                    PrintAttributes attributes = new PrintAttributes.Builder()
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                            .setMinMargins(new PrintAttributes.Margins(500, 500, 500, 500))
                            .build();
                    started = manager.print(file.getName(), adapter, attributes) != null;
                } finally {
                    // When the job never started, the framework will not call onFinish. It is
                    // called here so the lifecycle observer is removed and the executor thread is
                    // stopped.
                    if (!started) {
                        adapter.onFinish();
                    }
                }
            }
        } catch (RuntimeException e) {
            // Failures from the print service are reported like a refused job.
            started = false;
        }
        if (!started && PrintUtils.isPrintContextUsable(activity)) {
            ToastUtils.show(activity, R.string.err_print_file);
        }
        return started;
    }

    public final LifecycleCallback lifecycleObserver = new LifecycleCallback((byte) 7, this);

    public final File sourceFile;
    public final String charsetName;
    public final File cacheDir;
    public final String errorText;
    /**
     * A single thread runs layout and write work in order, one task at a time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(
            new ThreadNameFactory((byte) 4));

    public PrintFingerprint fingerprint;
    public WeakReference<Lifecycle> lifecycleRef;
    /**
     * Only the newest task is kept. Starting another task cancels it.
     */
    public CancelableFileRead activeTask; // guarded by this
    /**
     * Once this is true, no new work is queued, because onFinish has already shut the executor
     * down.
     */
    public boolean finished; // guarded by this

    public TextPrintAdapter(File sourceFile, String charsetName, File cacheDir, String errorText) {
        this.sourceFile = sourceFile;
        this.charsetName = charsetName;
        this.cacheDir = cacheDir;
        this.errorText = errorText;
    }

    public final void startTask(CancelableFileRead task, Runnable cancelConfirm) {
        // Connects the framework's cancellation signal to the task through a CancelListener.
        task.signal.setOnCancelListener(new CancelListener((byte) 1, task));
        ConfirmRunnable work = new ConfirmRunnable(this, task, cancelConfirm, (byte) 8);
        // Checking finished and queuing the work under the same lock keeps onFinish from running
        // between the check and execute.
        synchronized (this) {
            if (!finished) {
                CancelableFileRead prev = activeTask;
                if (prev != null) prev.cancel();
                activeTask = task;
                try {
                    executor.execute(work);
                    return;
                } catch (RejectedExecutionException ignored) {
                }
            }
        }
        // Reached when the adapter is finished or the executor refused the work. The task is
        // cancelled first, so the work runs on this thread against a cancelled task and does not
        // lay out the file.
        task.cancel();
        work.run();
    }

    @Override
    public synchronized void onFinish() {
        finished = true;
        Lifecycle lifecycle = lifecycleRef == null ? null : lifecycleRef.get();
        lifecycleRef = null;
        if (lifecycle != null) lifecycle.removeObserver(lifecycleObserver);
        CancelableFileRead task = activeTask;
        if (task != null) task.cancel();
        executor.shutdown();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {
        // A layout task has no output descriptor. Only onWrite passes one.
        CancelableFileRead task = new CancelableFileRead(cancellationSignal, null);
        startTask(task, new PrintRunnable(this, task, newAttributes, oldAttributes, callback, (byte) 20));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        CancelableFileRead task = new CancelableFileRead(cancellationSignal, destination);
        startTask(task, new PrintRunnable(this, task, destination, pages, callback, (byte) 19));
    }
}
