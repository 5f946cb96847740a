/*
 * Starts the notebook editor in two steps. Kind 0 reads the editor script into the activity off
 * the main thread and posts kind 1, which loads the page under the activity's origin on the main
 * thread. If the read fails, a load error is shown, and closing it finishes the screen.
 */
package unnamed;

import android.webkit.WebView;

import java.io.IOException;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.edit.IpynbEditorShell;

/** Notebook editor start: 0 reads the editor script off the main thread, 1 loads the editor page on the main thread. */
public final class EditorWebViewSetup implements Runnable {
    public final EditIpynbActivity activity;
    public final WebView webView;
    public final byte kind;

    public EditorWebViewSetup(EditIpynbActivity activity, WebView webView, byte kind) {
        this.activity = activity;
        this.webView = webView;
        this.kind = kind;
    }

    @Override
    public void run() {
        EditIpynbActivity a = activity;
        if (kind == 0) {
            try {
                a.editorScript = IpynbEditorShell.script(a);
                a.mainHandler.post(new EditorWebViewSetup(a, webView, (byte) 1));
            } catch (IOException e) {
                a.mainHandler.post(() -> a.showLoadError(R.string.ipynb_edit_load_error, a::finish));
            }
            return;
        }
        // Skips the load when the screen was destroyed, or released its WebView, while the script
        // was being read.
        if (a.destroyed || a.webViewReleased) {
            return;
        }
        // In uiMode, 0x30 is the night mask and 0x20 means night mode is on.
        boolean dark = (a.getResources().getConfiguration().uiMode & 0x30) == 0x20;
        webView.loadDataWithBaseURL(a.origin + "/index.html",
                IpynbEditorShell.create(a.origin, dark, a.getString(R.string.ipynb_edit_title)),
                "text/html", "UTF-8", null);
    }
}
