/*
 * Receives FB2 loading callbacks from WebView JavaScript and reposts each one to the activity's
 * uiHandler as an Fb2CallbackRunnable. A byte tags which event fired: 0 first content, 1 failure,
 * 2 cover, 3 thumbnail. JavascriptInterface methods run on a WebView background thread, so posting
 * moves the handling onto the handler's thread.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.epub.Fb2DocumentSource;

public final class Fb2JsBridge {
    public final ViewFb2Activity activity;
    public final Fb2DocumentSource source;
    /**
     * Kept with the source so the posted runnables, which receive this bridge, can read which load
     * it was created for.
     */
    public final int loadId;

    @JavascriptInterface
    public void onFirstContent(String str) {
        this.activity.mainHandler.post(new Fb2CallbackRunnable(this, str, (byte) 0));
    }

    public Fb2JsBridge(ViewFb2Activity viewFb2Activity, Fb2DocumentSource fb2DocumentSource, int loadId) {
        this.activity = viewFb2Activity;
        this.source = fb2DocumentSource;
        this.loadId = loadId;
    }

    @JavascriptInterface
    public void onCoverReady(String coverDataUri) {
        this.activity.mainHandler.post(new Fb2CallbackRunnable(this, coverDataUri, (byte) 2));
    }

    @JavascriptInterface
    public void onThumbnailReady(String thumbnailDataUri) {
        this.activity.mainHandler.post(new Fb2CallbackRunnable(this, thumbnailDataUri, (byte) 3));
    }

    @JavascriptInterface
    public void onLoadFailed(String str) {
        this.activity.mainHandler.post(new Fb2CallbackRunnable(this, str, (byte) 1));
    }
}
