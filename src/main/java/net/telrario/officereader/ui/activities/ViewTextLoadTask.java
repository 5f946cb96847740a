/*
 * Loads a plain text file for ViewTextActivity. A background step converts it into an HTML page in
 * the cache directory, and the main thread then loads that page into the activity's WebView. The
 * activity is held weakly, and a result is used only if that activity is alive, still holds this
 * task as its loadTask, and the task is not cancelled. Otherwise the temp file is deleted.
 * Decoding failures with an explicit encoding lead to the encoding dialog, while other failures
 * open the office viewer. Cancellation is checked between steps and per read buffer.
 */
package net.telrario.officereader.ui.activities;

import android.net.Uri;
import android.view.View;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.AddRecentItemExecutor;

import unnamed.CancellableTask;
import unnamed.EncodingException;
import unnamed.EncodingSniffer;
import unnamed.ErrorLogger;
import unnamed.ToastUtils;
import unnamed.TypeSwitch;
import unnamed.WebViewHelper;

public final class ViewTextLoadTask extends CancellableTask {
    /**
     * Weak, so a pending task does not keep a closed activity reachable.
     */
    public final WeakReference activityRef;
    /**
     * Cache directory, encoding and display settings are copied from the activity at construction,
     * so the background step reads only these fields.
     */
    public final File cacheDir;
    public final String sourcePath;
    public final boolean nightMode;
    public final String nightBackground;
    /**
     * Encoding taken from the activity; when null, a failed load is never reported as an encoding
     * conflict.
     */
    public final String encoding;
    /**
     * Set by doInBackground when decoding fails, and read in onPostExecute.
     */
    public EncodingException encodingError;

    public ViewTextLoadTask(ViewTextActivity activity, String sourcePath, boolean nightMode, String nightBackground) {
        activityRef = new WeakReference(activity);
        cacheDir = activity.getCacheDir();
        this.sourcePath = sourcePath;
        this.nightMode = nightMode;
        this.nightBackground = nightBackground;
        encoding = activity.encoding;
    }

    public ViewTextActivity getAttachedActivity() {
        ViewTextActivity activity = (ViewTextActivity) activityRef.get();
        // A newer load replaces activity.loadTask, so an older task's result is discarded here.
        if (activity == null || !activity.isActivityAlive() || activity.loadTask != this || isCancelled()) {
            return null;
        }
        return activity;
    }

    public void checkCancelled() {
        // Polled throughout the conversion; a cancelled task or an interrupted thread aborts it
        // here.
        if (isCancelled() || Thread.currentThread().isInterrupted()) {
            TypeSwitch.throwInterrupted("Text loading cancelled");
        }
    }

    // Wraps the text file in an escaped HTML page inside the cache directory
    public java.io.File writeTempHtml(String filePath) throws IOException {
        checkCancelled();
        File sourceFile = new File(filePath);
        checkCancelled();
        // Created before the reader opens, so the catch below can delete it on any failure,
        // cancellation included.
        File tempFile = File.createTempFile(
                "text_view_",
                ".html",
                cacheDir
        );
        try (BufferedReader reader = new BufferedReader(EncodingSniffer.openReader(sourceFile, encoding));
             BufferedWriter writer = Files.newBufferedWriter(tempFile.toPath(), StandardCharsets.UTF_8)) {
            writer.write("<!doctype html><html");
            // Night mode is set as a class on load; the page's setTextNightMode script can toggle
            // it later.
            if (nightMode) {
                writer.write(" class=\"text-night\"");
            }
            writer.write("><head>");
            writer.write("<meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=4.0, user-scalable=yes\">");
            writer.write("<style>");
            // The night background becomes a CSS variable read by the text-night rules below.
            writer.write(":root { --text-night-background: " + nightBackground + "; }");
            writer.write("html, body { background: #ffffff; color: #202124; }");
            writer.write("body { margin: 0; padding: 16px; font-size: 16px; line-height: 1.7; font-family: 'SamsungOne', '\ub098\ub214\ubc14\ub978\uace0\ub515', 'Noto Sans KR', 'Roboto', sans-serif, serif; }");
            writer.write(".text-content { margin: 0; font: inherit; white-space: pre-wrap; tab-size: 4; overflow-wrap: anywhere; unicode-bidi: plaintext; text-align: start; }");
            writer.write("html.text-night, html.text-night body { background: var(--text-night-background) !important; color: #f5f5f5 !important; }");
            writer.write("html.text-night body * { color: #f5f5f5 !important; -webkit-text-fill-color: #f5f5f5 !important; background-color: transparent !important; }");
            writer.write("</style>");
            writer.write("<script>");
            writer.write("function setTextNightMode(enabled) { document.documentElement.classList.toggle('text-night', Boolean(enabled)); }");
            writer.write("window.textSetNightMode = setTextNightMode;");
            // Text goes into a pre with pre-wrap, which keeps line breaks and spaces while still
            // wrapping long lines.
            writer.write("</script></head><body><pre class=\"text-content\"><span></span>");

            // Reads 8192 characters at a time and checks for cancellation once per chunk.
            char[] buffer = new char[8192];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                checkCancelled();

                for (int i = 0; i < count; i++) {
                    char value = buffer[i];

                    // Escapes the five HTML-special characters so file content shows as text, e.g.
                    // <b> is written as &lt;b&gt;.
                    switch (value) {
                        case '&' -> writer.write("&amp;");
                        case '<' -> writer.write("&lt;");
                        case '>' -> writer.write("&gt;");
                        case '"' -> writer.write("&quot;");
                        case '\'' -> writer.write("&#39;");
                        default -> writer.write(value);
                    }
                }
            }

            writer.write("</pre></body></html>");
            checkCancelled();
            return tempFile;
        } catch (Throwable failure) {
            tempFile.delete();
            throw failure;
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return writeTempHtml(sourcePath);
        } catch (InterruptedIOException ignored) {
            return null;
        } catch (EncodingException decodingError) {
            // Kept so onPostExecute can tell a decoding failure from other errors.
            encodingError = decodingError;
            ErrorLogger.log(decodingError);
            return null;
        } catch (Exception | OutOfMemoryError failure) {
            ErrorLogger.log(failure);
            return null;
        }
    }

    @Override
    public void onCancelled(Object value) {
        File result = (File) value;
        // Deletes the page written by a task that was cancelled after finishing its work.
        super.onCancelled(result);
        if (result != null) {
            result.delete();
        }
    }

    @Override
    public void onPostExecute(Object value) {
        File result = (File) value;
        ViewTextActivity activity = getAttachedActivity();
        // With no attached activity nothing will load the page, so it is deleted.
        if (activity == null) {
            if (result != null) {
                result.delete();
            }
            return;
        }
        // Cleared only after the check above confirmed this task is the activity's current one.
        activity.loadTask = null;

        if (result == null || !result.isFile()) {
            // With an explicit encoding that failed to decode, the user gets a toast and the
            // encoding dialog. Every other failure opens the office viewer instead.
            if (encoding == null || encodingError == null) {
                activity.openOfficeViewer();
            } else {
                activity.showLoadingView(false);
                ToastUtils.showToast(activity, R.string.text_encoding_conflict);
                activity.showEncodingDialog();
            }
            return;
        }

        // The activity or its WebView may have gone away while the task ran.
        if (!activity.isActivityAlive()
                || activity.binding == null
                || !WebViewHelper.isAlive(activity.binding.webView)) {
            result.delete();
            return;
        }

        if (!result.isFile()) {
            ToastUtils.showErrorToast(activity, R.string.err_msg_load_file);
            activity.finish();
            return;
        }

        try {
            // The previous page file is deleted when replaced, unless it is the same file.
            if (activity.tempFile != null && !activity.tempFile.equals(result)) {
                activity.tempFile.delete();
            }
            activity.tempFile = result;
            // Records that the page now loading belongs to the current load generation.
            activity.loadedGeneration = activity.loadGeneration;
            activity.binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebViewHelper.loadUrl(
                    activity.binding.webView,
                    Uri.fromFile(result).toString()
            );
        } catch (Exception ignored) {
            ErrorLogger.log(ignored);
            activity.finish();
            return;
        } catch (OutOfMemoryError ignored) {
            // Out of memory while starting the load: a GC is requested and the activity finishes.
            System.gc();
            activity.finish();
            return;
        }

        // Adds the file to recent items only after the page load has started.
        new AddRecentItemExecutor(activity, activity.filePath).execute();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The loading view appears only if an activity is still attached.
        BaseViewerActivity activity = getAttachedActivity();
        if (activity != null) {
            activity.showLoadingView(true);
        }
    }
}
