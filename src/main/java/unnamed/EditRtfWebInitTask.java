/*
 * The script read by kind 0 is stored in the activity's editorScript before kind 1 is posted, so
 * the page load always follows the read. If reading throws IOException, an error dialog is posted
 * instead with the activity's finish as its action, and no page is loaded.
 */
package unnamed;

import android.webkit.WebView;

import java.io.IOException;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.edit.RtfEditorShell;

/** RTF editor start: 0 reads the editor script off the main thread, 1 loads the editor page on the main thread. */
public final class EditRtfWebInitTask implements Runnable {
    public final EditRtfActivity activity;
    public final WebView webView;
    public final byte kind;

    public EditRtfWebInitTask(EditRtfActivity activity, WebView webView, byte kind) {
        this.activity = activity;
        this.webView = webView;
        this.kind = kind;
    }

    @Override
    public void run() {
        EditRtfActivity a = activity;
        if (kind == 0) {
            try {
                a.editorScript = RtfEditorShell.script(a);
                a.mainHandler.post(new EditRtfWebInitTask(a, webView, (byte) 1));
            } catch (IOException e) {
                a.mainHandler.post(() -> a.showErrorDialog(R.string.rtf_edit_load_error, a::finish));
            }
            return;
        }
        // The posted step may run after the activity or its WebView was torn down; the load is
        // then skipped.
        if (a.destroyed || a.webViewDestroyed) {
            return;
        }
        webView.loadDataWithBaseURL(a.baseUrl + "/index.html",
                RtfEditorShell.create(a.baseUrl, a.isDarkTheme, a.getString(R.string.rtf_edit_title)),
                "text/html", "UTF-8", null);
    }
}
