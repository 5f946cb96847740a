/* The result of a script run in the ODF viewer's WebView; kind 2 (the zoom-restoring flag set by
 * OdfVisualStateCallback) goes on to the restore step while the load is still the current one. */
package unnamed;

import android.webkit.ValueCallback;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.ui.activities.OdfVisualStateCallback;

public final class OdfScriptCallback implements ValueCallback<String> {
    public final byte kind;
    public final OdfVisualStateCallback owner;
    public final int loadGeneration;
    public final String path;
    public final NestedScrollWebView webView;
    public final Runnable next;

    public OdfScriptCallback(OdfVisualStateCallback owner, int loadGeneration, String path,
                             NestedScrollWebView webView, Runnable next, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.loadGeneration = loadGeneration;
        this.path = path;
        this.webView = webView;
        this.next = next;
    }

    @Override
    public void onReceiveValue(String value) {
        if (owner.activity.isCurrentLoad(loadGeneration, path)
                && owner.activity.binding != null && owner.activity.binding.webView == webView) {
            next.run();
        }
    }
}
