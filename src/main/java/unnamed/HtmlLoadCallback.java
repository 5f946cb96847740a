/*
 * Takes the string result of a WebView script and, when that result is exactly "true" and the load
 * it was issued for is still current, runs a follow-up action. One class serves two owners, chosen
 * by kind. Kind 0 belongs to a StableReadingChrome and hands the action to a DeferredRunnable.
 * Kind 1 belongs to a ViewHtmlActivity and runs its ViewerCallbackRunnable at once. Both paths
 * check that the owner is still alive and that the token id still matches the WebView, so results
 * from an older load are dropped.
 */
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewerCallbackRunnable;

public final class HtmlLoadCallback implements ValueCallback {
    /**
     * Set to 0 by the StableReadingChrome constructor and to 1 by the ViewHtmlActivity one;
     * onReceiveValue casts owner and callback according to this value.
     */
    public final byte kind;
    public final Object owner;
    public final LoadToken token;
    public final WebView webView;
    public final Runnable callback;

    public HtmlLoadCallback(StableReadingChrome stableReadingChrome, LoadToken token, WebView webView, Runnable runnable) {
        this.kind = 0;
        this.owner = stableReadingChrome;
        this.token = token;
        this.webView = webView;
        this.callback = runnable;
    }

    @Override
    public final void onReceiveValue(Object object) {
        byte kind = this.kind;
        Object obj = this.owner;
        switch (kind) {
            case (byte) 0:
                StableReadingChrome stableReadingChrome = (StableReadingChrome) obj;
                String str = (String) object;
                if (!stableReadingChrome.closed) {
                    LoadToken loadToken = this.token;
                    WebView view = this.webView;
                    Runnable runnable = this.callback;
                    // All three checks must pass. A null result, any string other than "true", a
                    // newer load on the view, or a null runnable means nothing happens.
                    if (WebViewScripts.isCurrent(view, loadToken.id) && "true".equals(str) && runnable != null) {
                        DeferredRunnable deferredRunnable = new DeferredRunnable(stableReadingChrome, loadToken, view, runnable, (byte) 17);
                        // Run after the next frame is drawn when the WebView supports it, otherwise just post.
                        if (WebFeatureSupport.isSupported("VISUAL_STATE_CALLBACK") && view.isAttachedToWindow() && view.getVisibility() == 0) {
                            VisualStateCallback visualStateCallback = new VisualStateCallback((byte) 12, deferredRunnable);
                            // The request id passed is 0. The adapter wraps a VisualStateCallback,
                            // which in turn runs the DeferredRunnable built above.
                            view.postVisualStateCallback(0L, new VisualStateCallbackAdapter((byte) 1, visualStateCallback));
                        } else {
                            view.post(deferredRunnable);
                        }
                    }
                }
                return;
            default:
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) obj;
                ViewerCallbackRunnable viewerCallbackRunnable = (ViewerCallbackRunnable) this.callback;
                String str2 = (String) object;
                // The activity must not be finishing or destroyed, and its current binding must
                // still hold this same WebView; if the view was replaced, the result is ignored.
                if (!(viewerCallbackRunnable == null || viewHtmlActivity.isFinishing() || viewHtmlActivity.isDestroyed() || viewHtmlActivity.binding == null || viewHtmlActivity.binding.webView != this.webView)) {
                    WebView webView2 = this.webView;
                    LoadToken token2 = this.token;
                    if (WebViewScripts.isCurrent(webView2, token2.id) && "true".equals(str2)) {
                        viewerCallbackRunnable.run();
                    }
                }
                return;
        }
    }

    /**
     * The parameter order differs from the other constructor, but every field ends up in the same
     * role.
     */
    public HtmlLoadCallback(ViewHtmlActivity viewHtmlActivity, ViewerCallbackRunnable viewerCallbackRunnable, WebView webView, LoadToken token) {
        this.kind = (byte) 1;
        this.owner = viewHtmlActivity;
        this.callback = viewerCallbackRunnable;
        this.webView = webView;
        this.token = token;
    }
}
