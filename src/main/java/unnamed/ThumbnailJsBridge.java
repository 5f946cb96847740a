/*
 * Object exposed to page JavaScript in the MathML viewer. Each annotated method hands the page
 * token (the page's URL) to the activity's handler, which acts only for the load currently shown:
 * a ready page gets its thumbnail taken, a failed load is reported and closes the viewer.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;

public final class ThumbnailJsBridge {
    public final ViewMathmlActivity activity;

    public ThumbnailJsBridge(ViewMathmlActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onThumbnailReady(String pageToken) {
        // Called from the JavaScript thread; hand the work over via the activity's handler.
        activity.mainHandler.post(() -> {
            if (activity.isDocumentLoaded(pageToken)) activity.thumbnailScheduler.onContentReady(activity.getFilePath(), activity.binding.webView);
        });
    }

    @JavascriptInterface
    public void onLoadFailed(String pageToken) {
        activity.mainHandler.post(() -> {
            if (!activity.isDocumentLoaded(pageToken)) return;
            ToastHelper.showToast(activity, R.string.err_msg_load_file);
            activity.finish();
        });
    }
}
