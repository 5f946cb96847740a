/*
 * Starts the CSV/TSV editor in two steps handled by one class. Kind 0 reads the editor script into
 * the activity off the main thread, then posts kind 1, which loads the page on the main thread. If
 * the read fails, it posts EditorRunnable kind 0 instead.
 */
package unnamed;

import android.webkit.WebView;

import java.io.IOException;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;
import net.telrario.officereader.ui.edit.XsvEditorShell;

/** CSV/TSV editor start: 0 reads the editor script off the main thread, 1 loads the editor page on the main thread. */
public final class EditorScriptTask implements Runnable {
    public final EditXsvActivity activity;
    public final WebView webView;
    public final byte kind;

    public EditorScriptTask(EditXsvActivity activity, WebView webView, byte kind) {
        this.activity = activity;
        this.webView = webView;
        this.kind = kind;
    }

    @Override
    public void run() {
        EditXsvActivity a = activity;
        if (kind == 0) {
            try {
                a.editorScript = XsvEditorShell.script(a);
                a.mainHandler.post(new EditorScriptTask(a, webView, (byte) 1));
            } catch (IOException e) {
                a.mainHandler.post(new EditorRunnable(a, (byte) 0));
            }
            return;
        }
        // The screen may have been destroyed, or may have released its WebView, while the script
        // was being read.
        if (a.destroyed || a.webViewReleased) {
            return;
        }
        // 0x30 and 0x20 are Configuration.UI_MODE_NIGHT_MASK and UI_MODE_NIGHT_YES, so dark
        // follows night mode.
        boolean dark = (a.getResources().getConfiguration().uiMode & 0x30) == 0x20;
        webView.loadDataWithBaseURL(a.editorOrigin + "/index.html",
                XsvEditorShell.create(a.editorOrigin, dark, a.getString(R.string.xsv_edit_title)),
                "text/html", "UTF-8", null);
    }
}
