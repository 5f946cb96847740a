/*
 * Completion callback for the two asynchronous steps of opening an HTML-family file. Kind 0
 * receives the result of a file-type probe and starts resource resolution with a kind 1 callback;
 * any other kind receives the SourceResolution and loads the page. Each stage stops early if the
 * activity is finishing or destroyed, or if its filePath or loadGeneration no longer match the
 * values captured here, so results from a superseded load are ignored. The URI and its grant flags
 * pass unchanged from the first stage to the second.
 */
package net.telrario.officereader.ui.activities;

import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.AddRecentItemExecutor;

import unnamed.ToastHelper;
import unnamed.Cancellable;
import unnamed.SourceResolution;
import unnamed.DocumentSource;
import unnamed.HtmlResourceResolver;
import unnamed.FileExtensions;
import unnamed.WebViewHelper;
import unnamed.AsyncTaskRunner;

public final class HtmlLoadCallback implements Consumer {
    public final byte kind;
    public final ViewHtmlActivity activity;
    public final String path;
    public final int requestId;
    public final Uri uri;
    public final int flags;

    public HtmlLoadCallback(ViewHtmlActivity activity, String path, int requestId, Uri uri, int takeFlags, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.path = path;
        this.requestId = requestId;
        this.uri = uri;
        this.flags = takeFlags;
    }

    @Override
    public final void accept(Object result) {
        switch (this.kind) {
            case 0:
                String mimeType = (String) result;
                ViewHtmlActivity viewHtmlActivity = this.activity;
                // The probe has finished, so the activity's handle to it is cleared before any
                // early return.
                viewHtmlActivity.fileTypeProbeTask = null;
                if (viewHtmlActivity.isFinishing() || viewHtmlActivity.isDestroyed()) {
                    return;
                }
                if (!this.path.equals(viewHtmlActivity.filePath) || this.requestId != viewHtmlActivity.loadGeneration) {
                    return;
                } else {
                    // contentLoaded is true only when the probe result equals the path with
                    // ".html" appended. It later decides whether the displayed file itself is
                    // passed to the viewer.
                    viewHtmlActivity.contentLoaded = this.path.concat(".html").equals(mimeType);
                    Cancellable task = HtmlResourceResolver.resolve(viewHtmlActivity.getApplicationContext(), new File(this.path), this.uri, new HtmlLoadCallback(viewHtmlActivity, this.path, this.requestId, this.uri, this.flags, (byte) 1));
                    task.attachTo(viewHtmlActivity);
                    viewHtmlActivity.fileLoadTask = task;
                    return;
                }
            default:
                SourceResolution resolution = (SourceResolution) result;
                ViewHtmlActivity htmlActivity = this.activity;
                if (htmlActivity.isFinishing() || htmlActivity.isDestroyed()) {
                    return;
                }
                if (!this.path.equals(htmlActivity.filePath) || this.requestId != htmlActivity.loadGeneration) {
                    return;
                } else if (WebViewHelper.isAlive(htmlActivity.binding.webView)) {
                    DocumentSource content = resolution.source;
                    // On a folder mismatch the page is reloaded and the user is asked to pick the
                    // folder through a snackbar. No permission is persisted and no recent item is
                    // recorded.
                    if (resolution.folderMismatch) {
                        htmlActivity.reload();
                        htmlActivity.missingResourcesMessageRes = R.string.html_resources_folder_mismatch;
                        htmlActivity.showSelectFolderSnackbar();
                        return;
                    }
                    Uri contentUri = this.uri;
                    // Persist access only when both read and persistable grants were given
                    if (contentUri != null && content != null && (this.flags & 1) != 0 && (this.flags & 0x40) != 0) {
                        // A refused or invalid grant is ignored, and loading continues without
                        // persisted access.
                        try {
                            htmlActivity.getContentResolver().takePersistableUriPermission(contentUri, 1);
                        } catch (SecurityException | IllegalArgumentException e) {
                        }
                    }
                    htmlActivity.resolvedContent = content;
                    // Files in htmxFormats are rendered into the web view by a LoadTextTask
                    // instead of a URL load. The task is kept in thumbnailTask and run with a
                    // single empty-string argument.
                    if (FileExtensions.hasExtensionIn(htmlActivity.filePath, FileExtensions.htmxFormats)) {
                        LoadTextTask loadTextTask = new LoadTextTask(htmlActivity, htmlActivity.filePath, htmlActivity.binding.webView);
                        htmlActivity.thumbnailTask = loadTextTask;
                        AsyncTaskRunner.execute(loadTextTask, new String[]{""});
                        return;
                    }
                    try {
                        WebView webView = htmlActivity.binding.webView;
                        File displayedFile = new File(htmlActivity.filePath);
                        DocumentSource currentDoc = htmlActivity.resolvedContent;
                        boolean isMarkdown = htmlActivity.contentLoaded;
                        if (WebViewHelper.isAlive(webView)) {
                            // The viewer is attached with the file's parent folder as its root.
                            // The file itself is passed only when contentLoaded was set; otherwise
                            // null is passed.
                            webView.loadUrl(WebViewHelper.attachFileViewer(webView, displayedFile.getAbsoluteFile().getParentFile(), currentDoc, htmlActivity.loadCallback, isMarkdown ? displayedFile : null).getBaseUrl(displayedFile));
                        }
                        // The recent-items entry is still added if the web view died between the
                        // two liveness checks, but not if attaching or loading threw.
                        new AddRecentItemExecutor(htmlActivity, htmlActivity.filePath).execute();
                        return;
                    } catch (Exception ex) {
                        htmlActivity.showLoadingView(false);
                        ToastHelper.showActivityToast(htmlActivity, R.string.err_msg_load_file);
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
