/*
 * Gates the start of print jobs and keeps at most one WebView print session live at a time.
 * tryStartPrint needs a live Activity reachable from the context and a gap of at least 1.5 seconds
 * since the last accepted start, which is kept in a shared AtomicLong. printBitmap and
 * tryStartWebViewPrint both call it first. tryStartWebViewPrint then claims the shared
 * activeWebViewSession slot, registers lifecycle callbacks on the Activity's Application, and
 * returns the session. The caller must close that session to unregister the callbacks and free the
 * slot.
 */
package net.telrario.officereader.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintManager;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.telrario.officereader.R;

import unnamed.ToastHelper;
import unnamed.BitmapPrintAdapter;
import unnamed.PrintJobHolder;
import unnamed.ErrorLogger;

public class PrintUtils {

    /**
     * Holds the one session currently allowed; null means a new WebView print may claim it. Within
     * this class, only close() of the holding session sets it back to null.
     */
    public static final AtomicReference<WebViewPrintSession> activeWebViewSession =
            new AtomicReference<WebViewPrintSession>();

    /**
     * The fields are guarded by the session's own monitor. close() may be called more than once
     * and from several threads, but only the first call unregisters the callbacks.
     */
    public static final class WebViewPrintSession implements AutoCloseable {

        public Application application;
        public PrintSessionLifecycleCallbacks lifecycleCallbacks;
        public boolean closed;

        public WebViewPrintSession() {
        }

        @Override
        public void close() {
            Application app;
            PrintSessionLifecycleCallbacks callbacks;
            // The fields are taken and cleared under the lock, so the unregister call below runs
            // outside it and runs only once.
            synchronized (this) {
                if (this.closed) {
                    return;
                }
                this.closed = true;
                app = this.application;
                callbacks = this.lifecycleCallbacks;
                this.application = null;
                this.lifecycleCallbacks = null;
            }
            try {
                if (callbacks != null) {
                    callbacks.activities.clear();
                    app.unregisterActivityLifecycleCallbacks(callbacks);
                }
            } finally {
                // Clears the global slot only if it still points at this session, so closing an
                // old session cannot free a slot that a newer one has claimed.
                activeWebViewSession.compareAndSet(this, null);
            }
        }
    }

    // Unwraps up to ten ContextWrapper levels looking for a live Activity.
    public static Activity getUsablePrintActivity(Context context) {
        Context current = context;
        for (int i = 0; i < 10 && current != null; i++) {
            if (current instanceof Activity) {
                Activity activity = (Activity) current;
                // The first Activity in the chain decides the result: a finishing or destroyed one
                // gives null, and no further unwrapping is tried.
                return !activity.isFinishing() && !activity.isDestroyed() ? activity : null;
            }
            if (!(current instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            // Without this check, a wrapper whose base is itself would loop until the ten-step
            // limit.
            if (base == current) {
                return null;
            }
            current = base;
        }
        return null;
    }

    /**
     * Falls back to the application context's chain when the given context reaches no live
     * Activity.
     */
    public static Activity getUsablePrintActivity(Context context, Context applicationContext) {
        Activity activity = getUsablePrintActivity(context);
        if (activity != null) {
            return activity;
        }
        return getUsablePrintActivity(applicationContext);
    }

    public static boolean isPrintContextUsable(Context context) {
        return getUsablePrintActivity(context) != null;
    }

    /**
     * Long.MIN_VALUE means no print has started yet, so the first call always passes the time
     * check.
     */
    public static final AtomicLong lastPrintStartMillis = new AtomicLong(Long.MIN_VALUE);

    // Refuses a new print start within 1.5 seconds of the previous one.
    public static boolean tryStartPrint(Context context) {
        if (!isPrintContextUsable(context)) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        while (true) {
            long last = lastPrintStartMillis.get();
            // Example: with last at 10000 ms and now at 11200 ms, the gap is 1200 ms and the start
            // is refused; with now at 11600 ms, the gap is 1600 ms and it is accepted. A now
            // earlier than last is also accepted.
            if (last != Long.MIN_VALUE
                    && now >= last
                    && now - last < 1500L) {
                ToastHelper.show(context, R.string.err_print_already_processing);
                return false;
            }
            // If another thread recorded a start between get() and here, the CAS fails and the
            // loop checks again against that newer time.
            if (lastPrintStartMillis.compareAndSet(last, now)) {
                return true;
            }
        }
    }

    /**
     * Returns an open session that the caller owns and must close, or null. The 1.5-second window
     * is already used up even when a later check here refuses.
     */
    public static WebViewPrintSession tryStartWebViewPrint(Context context) {
        if (!tryStartPrint(context)) {
            return null;
        }

        Activity activity = getUsablePrintActivity(context);
        if (activity == null) {
            return null;
        }

        WebViewPrintSession session = new WebViewPrintSession();
        // A failed CAS with a non-null slot means another session is live. A failed CAS that then
        // reads null is retried.
        while (!activeWebViewSession.compareAndSet(null, session)) {
            if (activeWebViewSession.get() != null) {
                ToastHelper.show(context, R.string.err_print_already_processing);
                return null;
            }
        }
        // While this is true, the finally block closes the session, which frees the slot and
        // unregisters any callbacks. Each path that has already closed the session, or that
        // returns it, sets the flag to false first.
        boolean acquired = true;
        try {
            synchronized (session) {
                if (session.closed) {
                    acquired = false;
                    return null;
                }

                Application app = activity.getApplication();
                if (app == null
                        || activity.isFinishing()
                        || activity.isDestroyed()) {
                    return null;
                }

                session.application = app;
                session.lifecycleCallbacks =
                        new PrintSessionLifecycleCallbacks(session, activity);

                try {
                    app.registerActivityLifecycleCallbacks(session.lifecycleCallbacks);
                } catch (RuntimeException ex) {
                    ErrorLogger.log(ex);
                    session.close();
                    acquired = false;
                    return null;
                }

                // Checked again after registering, since the Activity may have started finishing
                // during registration; in that case the session is closed.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    session.close();
                    acquired = false;
                    return null;
                }
                acquired = false;
                return session;
            }
        } finally {
            if (acquired) {
                session.close();
            }
        }
    }

    /**
     * Throttled like every print start. A null bitmap prints nothing, although the throttle window
     * has already begun.
     */
    public static void printBitmap(Context context, String jobName, Bitmap bitmap) {
        if (!tryStartPrint(context)) {
            return;
        }

        // Mode 1 is stored on the holder and also passed to the adapter.
        PrintJobHolder printJob = new PrintJobHolder(context);
        printJob.mode = 1;

        if (bitmap != null) {
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            PrintAttributes.Builder builder = new PrintAttributes.Builder();
            builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);

            // Square bitmaps count as portrait: 800x800 is portrait, and 1200x800 is landscape.
            if (bitmap.getWidth() <= bitmap.getHeight()) {
                builder.setMediaSize(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT);
            } else {
                builder.setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE);
            }

            printManager.print(jobName, new BitmapPrintAdapter(printJob, jobName, printJob.mode, bitmap), builder.build());
        }
    }

}
