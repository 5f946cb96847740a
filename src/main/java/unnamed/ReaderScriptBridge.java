/*
 * Receives calls from page script through a WebView JavaScript interface. After range checks, each
 * call is forwarded as a task posted to the activity's pgnHandler, so the work runs on that
 * handler's thread, not the thread the WebView calls on.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import net.telrario.officereader.ui.activities.ViewPgnActivity;

public final class ReaderScriptBridge {
    public final ViewPgnActivity activity;
    public final int pageIndex;

    public ReaderScriptBridge(ViewPgnActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    @JavascriptInterface
    public void onFailed(String message) {
        activity.pgnHandler.post(new BridgeCallbackTask(this, message, (byte) 0));
    }

    @JavascriptInterface
    public void onNotationScrollbar(double totalHeight, double viewportHeight) {
        // A rejected pair returns silently without posting anything.
        if (!Double.isFinite(totalHeight) || !Double.isFinite(viewportHeight)
                || totalHeight < 0.0 || viewportHeight <= 0.0
                || viewportHeight > Integer.MAX_VALUE || totalHeight > viewportHeight) {
            return;
        }
        activity.pgnHandler.post(new ScrollbarTask(this, totalHeight, viewportHeight, (byte) 1));
    }

    @JavascriptInterface
    public void onReadingScroll(String pathHash, float offset, float scrollY) {
        if (!Float.isFinite(offset) || !Float.isFinite(scrollY) || scrollY < 0.0f) {
            return;
        }
        // The task receives scrollY before offset, the reverse of this method's parameter order.
        activity.pgnHandler.post(new ReadingScrollTask(this, pathHash, scrollY, offset));
    }

    @JavascriptInterface
    public void onReadingState(String pathHash, String state) {
        // Null states and states over 512 characters are dropped; pathHash is not checked.
        if (state == null || state.length() > 512) {
            return;
        }
        activity.pgnHandler.post(new TaskRunnable(this, pathHash, state, (byte) 22));
    }

    @JavascriptInterface
    public void onReady(String token) {
        activity.pgnHandler.post(new BridgeCallbackTask(this, token, (byte) 1));
    }
}
