/* EML rendering kind of ViewerUpdateRunnable (kind 2, its EML constructor); no constructor reaches it, kept out of the build. */
package unnamed;

import android.webkit.WebView;

import com.ralderen.emlparser.EmlParsingModel;

import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;

final class EmlViewerRenderRunnable {
    byte kind;
    Object activity;
    Object firstField;
    Object secondField;
    String filePath;

    /**
     * Always sets kind 2 and stores the renderer, WebView and parsed model as plain Objects, which
     * run casts back to their types.
     */
    EmlViewerRenderRunnable(EmlContentRenderer activity, WebView webView, String filePath, EmlParsingModel data) {
        this.kind = 2;
        this.activity = activity;
        this.firstField = webView;
        this.filePath = filePath;
        this.secondField = data;
    }
    void run() {
        switch (kind) {
            // Every kind takes this branch, so kind 2 lands here.
            default -> {
                final EmlContentRenderer owner = (EmlContentRenderer) activity;
                final WebView webView = (WebView) firstField;
                final EmlParsingModel data = (EmlParsingModel) secondField;
                final ViewEmailEmlActivity activity1 = (ViewEmailEmlActivity) owner.host;
                // The activity stops loading, shows its content and notifies its listener only
                // when render returns true; the listener receives the activity's own filePath, not
                // this runnable's.
                if (owner.render(webView, filePath, data)) {
                    activity1.loading = false;
                    activity1.setContentShown(true);
                    activity1.contentReadyListener.onContentReady(activity1.filePath, webView);
                }
            }
        }
    }
}
