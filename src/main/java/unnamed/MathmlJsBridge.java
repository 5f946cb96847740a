/*
 * Object exposed to page JavaScript in the MathML viewer. Each annotated method forwards the page
 * token to a MathmlBridgeTask posted on the activity's handler: kind 0 for a ready thumbnail and
 * kind 1 for a failed load.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import net.telrario.officereader.ui.activities.ViewMathmlActivity;

public final class MathmlJsBridge {
    public final ViewMathmlActivity activity;

    public MathmlJsBridge(ViewMathmlActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onThumbnailReady(String pageToken) {
        // Called from the JavaScript thread; hand the work over via the activity's handler.
        activity.handler.post(new MathmlBridgeTask(this, pageToken, (byte) 0));
    }

    @JavascriptInterface
    public void onLoadFailed(String pageToken) {
        activity.handler.post(new MathmlBridgeTask(this, pageToken, (byte) 1));
    }
}
