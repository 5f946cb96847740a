/*
 * Reads a file as UTF-8 text off the main thread and shows it in the viewer's WebView as HTML.
 * onPreExecute shows the loading view, doInBackground streams the file into a string, and
 * onPostExecute checks that this task, file and WebView are still the activity's current ones
 * before loading the text. An empty result closes the activity with an error toast. Cancellation
 * hides the loading view only while this task is still the one registered on the activity.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewHtmlBinding;
import net.telrario.officereader.executors.AddRecentItemExecutor;

import unnamed.CancellableTask;
import unnamed.DocumentListener;
import unnamed.DocumentSource;
import unnamed.StringUtils2;
import unnamed.ToastHelper;
import unnamed.WebViewHelper;

public final class LoadTextTask extends CancellableTask {
    public final String filePath;
    public final WebView webView;

    public final ViewHtmlActivity activity;

    public LoadTextTask(ViewHtmlActivity host, final String path, final WebView v) {
        activity = host;
        filePath = path;
        webView = v;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Keep progress visible while the content is read off the main thread.
        activity.showLoadingView(true);
    }

    @Override
    public Object doInBackground(final Object[] params) {
        try {
            // The inner catch turns read errors into an empty string, which onPostExecute treats
            // as a load failure; the outer catch returns null for other failures, such as an
            // invalid path rejected by Paths.get.
            try (BufferedInputStream inputStream = new BufferedInputStream(Files.newInputStream(Paths.get(filePath)))) {
                return readStream(inputStream);
            } catch (IOException e) {
                return "";
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String readStream(final BufferedInputStream bis) throws IOException {
        StringWriter sw = new StringWriter(8192);
        char[] buffer = new char[8192];
        try (BufferedReader br = new BufferedReader(new InputStreamReader(bis, StandardCharsets.UTF_8))) {
            int charsRead;
            // Cancellation is checked once per chunk of up to 8192 chars, so a cancelled read
            // stops within one chunk and yields an empty string rather than the partial text.
            while ((charsRead = br.read(buffer)) != -1) { //NOSONAR //NOPMD
                if (isCancelled()) {
                    return "";
                }
                sw.write(buffer, 0, charsRead);
            }
        } catch (OutOfMemoryError e) {
            activity.finish();
            return "";
        }
        return sw.toString();
    }

    @Override
    public void onPostExecute(final Object result) {
        String html = (String) result;
        // The result is dropped if the task was cancelled or replaced, the activity is closing,
        // another file is now open, or the WebView given at construction is gone, so a late
        // completion cannot overwrite newer content.
        if (isCancelled() || activity.thumbnailTask != this || activity.isFinishing() ||
            activity.isDestroyed() || !this.filePath.equals(activity.filePath) || !WebViewHelper.isAlive(this.webView)) return;
        // The binding may already be released when a late completion arrives.
        final ActivityViewHtmlBinding binding = activity.binding;
        if (binding == null || !WebViewHelper.isAlive(binding.webView))
            return;
        if (StringUtils2.isEmpty(html)) {
            ToastHelper.show(activity, R.string.err_msg_load_file);
            activity.finish();
            return;
        }
        try {
            WebView webView = binding.webView;
            File file = new File(activity.filePath);
            DocumentSource docSourceClient = activity.resolvedContent;
            DocumentListener docListener = activity.loadCallback;
            if (!WebViewHelper.isAlive(webView)) return;
            // The WebView is attached to a file viewer rooted at the file's parent directory, and
            // that viewer's base URL for the file is used for the HTML; the stored night mode and
            // a recent-items entry follow only after loading succeeds.
            webView.loadDataWithBaseURL(WebViewHelper.attachFileViewer(webView, file.getAbsoluteFile().getParentFile(), docSourceClient, docListener, null).getBaseUrl(file), html, "text/html", "UTF-8", null);
            activity.applyNightMode(activity.rememberService.isDarkMode(activity.filePath));
            new AddRecentItemExecutor(activity, activity.filePath).execute();
        } catch (Exception e) {
            activity.showLoadingView(false);
            ToastHelper.show(activity, R.string.err_msg_load_file);
        }
    }

    @Override
    public void onCancelled(Object result) {
        super.onCancelled((String) result);
        // Only the task still registered with the activity hides the loading view.
        if (activity.thumbnailTask == this && !activity.isFinishing() && !activity.isDestroyed()) activity.showLoadingView(false);
    }

}
