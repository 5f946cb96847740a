/*
 * Runs an export-preparation handshake with the script inside a WebView, tracked per view in
 * states. A view is first enabled with setEnabled(view, true), which stores pendingMarker; prepare
 * then swaps in a fresh ExportToken, arms a 30-second timeout, and evaluates a script that calls
 * window.rhwpPrepareExport. PrepareCallback and ProbeCallback go on only while that token is still
 * the view's state, polling window.rhwpExportState every 50 ms until it reads "ready" (onPrepared
 * runs) or a failure value (a message id is recorded and the export released). release puts
 * pendingMarker back, cancels messages posted with the token, asks the page to release, and runs
 * the token's fallback unless it is done.
 */
package net.telrario.officereader.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.telrario.officereader.R;

import unnamed.ExportToken;
import unnamed.WebViewScripts;

public final class HwpExportPreparation {
    /**
     * Timeouts and polls are posted with the token as their token object, so
     * removeCallbacksAndMessages(token) cancels everything for one export and nothing for another.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Per-view state: no entry means the view is not enabled, pendingMarker means enabled and
     * idle, an ExportToken means an export is running. Compound check-then-act steps lock on the
     * map itself, matching the synchronizedMap's own lock.
     */
    public static final Map<WebView, Object> states =
            Collections.synchronizedMap(new WeakHashMap<WebView, Object>());
    /**
     * String resource id of the last failure, read by failureMessage; cleared when a new export
     * starts or the view is disabled.
     */
    public static final Map<WebView, Integer> errorCodes =
            Collections.synchronizedMap(new WeakHashMap<WebView, Integer>());
    public static final Object pendingMarker = new Object();

    static final class PrepareCallback implements ValueCallback<String> {
        private final WebView view;
        private final ExportToken token;
        private final Runnable onPrepared;

        PrepareCallback(WebView view, ExportToken token, Runnable onPrepared) {
            this.view = view;
            this.token = token;
            this.onPrepared = onPrepared;
        }

        @Override
        public void onReceiveValue(String value) {
            handleOnMainLooperIfCurrent(value);
        }

        /**
         * A token mismatch means another prepare or a release has replaced this export, so a late
         * result is dropped. The script yields "true" only when rhwpPrepareExport existed and was
         * called; any other value ends the export.
         */
        public void handleOnMainLooperIfCurrent(String value) {
            if (states.get(view) != token) {
                return;
            }
            if (!"true".equals(value)) {
                releaseIfCurrent(view, token);
                return;
            }
            probeExportState(view, token, onPrepared);
        }
    }

    static final class ProbeCallback implements ValueCallback<String> {
        private final WebView view;
        private final ExportToken token;
        private final Runnable onPrepared;

        ProbeCallback(WebView view, ExportToken token, Runnable onPrepared) {
            this.view = view;
            this.token = token;
            this.onPrepared = onPrepared;
        }

        @Override
        public void onReceiveValue(String value) {
            handleProbeOnMainLooperIfCurrent(value);
        }

        /**
         * Traced values: "ready" runs onPrepared; "pending" reposts a probe 50 ms later;
         * "too-many-pages" records the page-count message; anything else, including the script's
         * default 'failed', records err_print_file.
         */
        public void handleProbeOnMainLooperIfCurrent(String value) {
            if (states.get(view) != token) {
                return;
            }
            if (!"ready".equals(value)) {
                if (!"pending".equals(value)) {
                    int messageId = "too-many-pages".equals(value)
                            ? R.string.mpage_toast_export_pagecount_error
                            : R.string.err_print_file;
                    boolean replaced;
                    // The token is checked again under the lock because the earlier check was
                    // unlocked; this keeps an error code from being written for an export that has
                    // already been replaced.
                    synchronized (states) {
                        replaced = states.get(view) == token;
                        if (replaced) {
                            errorCodes.put(view, messageId);
                        }
                    }
                    if (replaced) {
                        releaseIfCurrent(view, token);
                    }
                    return;
                }
                handler.postAtTime(
                        () -> probeExportState(view, token, onPrepared),
                        token,
                        SystemClock.uptimeMillis() + 50L);
                return;
            }
            // Success does not release: the token stays current and its 30-second timeout stays
            // armed until release or releaseIfCurrent ends it.
            onPrepared.run();
        }
    }

    /**
     * Untracked view gives err_print_file; tracked view with a recorded code gives that code;
     * tracked without one gives document_error_render.
     */
    public static int failureMessage(WebView view) {
        if (!states.containsKey(view)) {
            return R.string.err_print_file;
        }
        Integer message = errorCodes.get(view);
        return message != null ? message : R.string.document_error_render;
    }

    /**
     * Does nothing for an untracked or idle view, so repeated calls are harmless. The state is
     * switched to pendingMarker under the lock first, so callbacks still in flight fail their
     * token check.
     */
    public static void release(WebView view) {
        ExportToken token;
        synchronized (states) {
            if (!states.containsKey(view) || states.get(view) == pendingMarker) {
                return;
            }
            token = (ExportToken) states.get(view);
            states.put(view, pendingMarker);
        }
        handler.removeCallbacksAndMessages(token);
        try {
            WebViewScripts.evaluate(
                    view,
                    "if(window.rhwpReleaseExport)window.rhwpReleaseExport();",
                    null);
        } catch (RuntimeException e) {
            // A script that cannot be scheduled still ends the export below.
        } finally {
            // Reached whether or not the release script could be scheduled; the fallback is
            // skipped once token.done is set.
            if (!token.done) {
                Runnable fallback = token.fallback;
                try {
                    fallback.run();
                } catch (RuntimeException ignored) {
                    // Failures of the fallback are not propagated.
                }
            }
        }
    }

    /**
     * Compares the given token, so a timeout or callback left from an older export cannot end a
     * newer one.
     */
    public static void releaseIfCurrent(WebView view, ExportToken token) {
        if (states.get(view) != token) {
            return;
        }
        release(view);
    }

    /**
     * Enabling never overwrites an existing entry, so a running token survives. Disabling drops
     * state and error and cancels the token's messages, but runs neither the release script nor
     * the fallback.
     */
    public static void setEnabled(WebView view, boolean enabled) {
        if (enabled) {
            synchronized (states) {
                if (!states.containsKey(view)) {
                    states.put(view, pendingMarker);
                }
            }
            return;
        }
        Object removed = states.remove(view);
        errorCodes.remove(view);
        if (removed instanceof ExportToken) {
            handler.removeCallbacksAndMessages(removed);
        }
    }

    public static void probeExportState(WebView view, ExportToken token, Runnable onPrepared) {
        if (states.get(view) != token) {
            return;
        }
        if (!WebViewScripts.isAvailable(view)) {
            releaseIfCurrent(view, token);
            return;
        }
        // The expression returns 'failed' when the page has not set rhwpExportState, which
        // ProbeCallback treats as a print-file error.
        try {
            WebViewScripts.evaluate(
                    view,
                    "window.rhwpExportState||'failed'",
                    new ProbeCallback(view, token, onPrepared));
        } catch (RuntimeException e) {
            releaseIfCurrent(view, token);
        }
    }

    /**
     * Three outcomes. Untracked view: onPrepared runs at once, while the states lock is held, and
     * a RuntimeException from it becomes a call to onRegistrationFailed. Tracked but busy:
     * onRegistrationFailed runs and nothing starts. Idle: the new token takes over.
     */
    public static void prepare(WebView view, Runnable onPrepared, Runnable onRegistrationFailed) {
        ExportToken token = new ExportToken(onRegistrationFailed);
        synchronized (states) {
            if (!states.containsKey(view)) {
                try {
                    onPrepared.run();
                } catch (RuntimeException e) {
                    try {
                        onRegistrationFailed.run();
                    } catch (RuntimeException ignored) {
                        // Keep the callback owner's recovery failure local.
                    }
                }
                return;
            }
            if (states.get(view) != pendingMarker) {
                try {
                    onRegistrationFailed.run();
                } catch (RuntimeException ignored) {
                    // Keep the callback owner's recovery failure local.
                }
                return;
            }
            states.put(view, token);
            // Clears the previous attempt's error so failureMessage reports only this export.
            errorCodes.remove(view);
        }
        // Safety timeout of 30 seconds of uptime; it fires only if this token is still current
        // then.
        handler.postAtTime(
                () -> releaseIfCurrent(view, token),
                token,
                SystemClock.uptimeMillis() + 30_000L);
        if (!WebViewScripts.isAvailable(view)) {
            releaseIfCurrent(view, token);
            return;
        }
        // Returns false when the page has no rhwpPrepareExport function, which PrepareCallback
        // treats as failure.
        String script =
                "(function("
                        + "){if(typeof window.rhwpPrepareExport!=='function')"
                        + "return false;"
                        + "window.rhwpPrepareExport();"
                        + "return true;})()";
        try {
            WebViewScripts.evaluate(view, script, new PrepareCallback(view, token, onPrepared));
        } catch (RuntimeException e) {
            releaseIfCurrent(view, token);
        }
    }
}
