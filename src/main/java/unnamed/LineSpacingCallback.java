// The e-mail page's line-spacing script has run (kind 0): the pending reveal step continues.
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;

/**
 * The value the script returns is ignored; webView and kind are kept but not read here.
 */
public final class LineSpacingCallback implements ValueCallback<String> {
    public final ViewEmailEmlActivity activity;
    public final WebView webView;
    public final DeferredPageLoad pending;
    public final byte kind;

    public LineSpacingCallback(ViewEmailEmlActivity activity, WebView webView, DeferredPageLoad pending, byte kind) {
        this.activity = activity;
        this.webView = webView;
        this.pending = pending;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String value) {
        // A missing pending load, or a screen that is finishing or already destroyed, ends here,
        // so a result that arrives after the page closes starts no reveal step.
        if (pending != null && !activity.isFinishing() && !activity.isDestroyed()) pending.onTextStyleApplied();
    }
}
