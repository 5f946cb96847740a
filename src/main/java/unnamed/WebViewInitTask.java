/*
 * Background start of the office editor page (kind 0): reads the page, its script and its styles from the app's
 * assets, keeps script and styles for the page's requests and loads the page under the editor's own origin; when
 * the page is not part of the app the editor reports itself unavailable.
 */
package unnamed;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;

public final class WebViewInitTask implements Runnable {
    public static final String ASSET_FOLDER = "office_editor/";

    public final EditOfficeActivity activity;
    public final WebView webView;
    public final byte kind;

    public WebViewInitTask(EditOfficeActivity activity, WebView webView, byte kind) {
        this.activity = activity;
        this.webView = webView;
        this.kind = kind;
    }

    private String asset(String name) throws IOException {
        try (InputStream in = activity.getAssets().open(ASSET_FOLDER + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void run() {
        EditOfficeActivity a = activity;
        String page;
        try {
            page = asset("editor.html");
            a.editorScript = asset("editor.js");
            a.editorStyles = asset("editor.css");
        } catch (IOException e) {
            a.mainHandler.post(() -> {
                if (a.canInteract()) a.showErrorDialog(R.string.office_edit_unavailable, a::finish);
            });
            return;
        }
        a.mainHandler.post(() -> {
            if (a.canInteract()) webView.loadDataWithBaseURL(a.origin + "/", page, "text/html", "UTF-8", null);
        });
    }
}
