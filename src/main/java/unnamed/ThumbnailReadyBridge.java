/*
 * Page JavaScript calls onReady off the main thread, so the call is posted to the main looper
 * through one static handler shared by all bridges. It is dropped once the activity is finishing
 * or destroyed, and the generation fixed when the bridge was built is passed along with the URL.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;

/** Page-to-app bridge of the RTF and notebook viewers: the page reports that it finished drawing the document loaded for one generation. */
public final class ThumbnailReadyBridge {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    public final BaseViewerActivity activity;
    public final int generation;

    public ThumbnailReadyBridge(BaseViewerActivity activity, int generation) {
        this.activity = activity;
        this.generation = generation;
    }

    @JavascriptInterface
    public void onReady(String url) {
        MAIN.post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Every activity that is not a ViewRtfActivity is cast to ViewIpynbActivity.
            if (activity instanceof ViewRtfActivity) {
                ((ViewRtfActivity) activity).applyDarkModeAndSpacing(generation, url);
            } else {
                ((ViewIpynbActivity) activity).setDocumentLoaded(generation, url);
            }
        });
    }
}
