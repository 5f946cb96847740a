/*
 * Tracks whether the document with a given extension can be edited, running the check on a single
 * background thread and answering queries only for the extension last passed to check. check
 * resets everything through clear, records the extension and hands the current generation,
 * arguments and callback to a task on the executor; that task works on the public fields directly.
 * clear bumps generation and drops pending main-thread handler work, and close also stops the
 * executor, after which every query returns false.
 */
package net.telrario.officereader.ui.edit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DispatchRunnable2;
import unnamed.DocumentLimits;

public final class ViewerEditAvailability implements AutoCloseable {
    public enum Kind {
        MARKDOWN,
        HTML,
        CODE,
        TEXT,
        IPYNB,
        XSV,
        OFFICE
    }

    // Public so the background check task can read and update the state.
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DocumentLimits state = new DocumentLimits((byte) 0);
    public volatile boolean closed;
    public volatile int generation;
    public String checkedText;
    public boolean checkComplete;
    public boolean editable;

    public void check(String extension, Kind kind, Runnable callback) {
        check(extension, kind, null, callback);
    }

    public void check(String extension, Kind kind, String content, Runnable callback) {
        clear();
        // Returns only after clear, so an early exit still leaves the result reset and
        // isCheckComplete false.
        if (closed || extension == null || extension.isEmpty() || kind == null) return;
        checkedText = extension;
        // Read after clear's increment, so this snapshot differs from the value captured by any
        // earlier check.
        int generation = this.generation;
        executor.execute(new DispatchRunnable2(this, generation, extension, kind, content, callback, (byte) 12));
    }

    public void clear() {
        generation++;
        checkedText = null;
        checkComplete = false;
        editable = false;
        // A null token removes every pending callback and message posted on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void close() {
        closed = true;
        clear();
        executor.shutdownNow();
    }

    public boolean isCheckComplete(String extension) {
        // True only for the extension of the latest check; after check("csv", ...) completes,
        // asking about "md" still yields false.
        return !closed && checkComplete && extension != null && extension.equals(checkedText);
    }

    public boolean isEditable(String extension) {
        return isCheckComplete(extension) && editable;
    }
}
