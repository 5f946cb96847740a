/*
 * Applies a zoom factor to an ODF page's WebView, then posts a visual state callback so
 * ZoomSettledCallback can finish, carrying the restore flag along. A run is dropped when the load
 * id and page key no longer match the activity.
 */
package unnamed;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.ui.activities.OdfPageRender;
import net.telrario.officereader.ui.activities.ViewOdfActivity;

public final class ZoomRunnable implements Runnable {
    public final OdfPageRender render;
    public final int loadId;
    public final String pageKey;
    public final float zoom;
    public final NestedScrollWebView webView;
    public final boolean restoreState;

    public ZoomRunnable(OdfPageRender render, int loadId, String pageKey, float zoom, NestedScrollWebView nestedScrollWebView, boolean restoreState) {
        this.render = render;
        this.loadId = loadId;
        this.pageKey = pageKey;
        this.zoom = zoom;
        this.webView = nestedScrollWebView;
        this.restoreState = restoreState;
    }

    @Override
    public final void run() {
        OdfPageRender render = this.render;
        ViewOdfActivity activity = render.activity;
        int id = this.loadId;
        String key = this.pageKey;
        if (!activity.isPageCurrent(id, key)) {
            return;
        }
        float scale = this.zoom;
        // Example: zoom 1.005 gives 0.005 and is skipped, while 1.5 gives 0.5 and zooms by 1.5.
        float abs = Math.abs(scale - 1.0F);
        NestedScrollWebView nestedScrollWebView = this.webView;
        // Skip zooming when the factor is effectively 1.
        if (abs > 0.01F) {
            nestedScrollWebView.zoomBy(scale);
        }
        // Posted even when no zoom happened, with the load id as the request id, so the settle
        // step always follows a current page's run.
        nestedScrollWebView.postVisualStateCallback(id, new ZoomSettledCallback(render, id, key, this.restoreState, nestedScrollWebView));
    }
}
