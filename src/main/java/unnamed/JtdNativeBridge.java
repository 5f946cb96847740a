/* The JTD viewer page's JavaScript bridge ("JtdNative"); the tasks it posts read its activity. */
package unnamed;

import android.webkit.JavascriptInterface;

import net.telrario.officereader.ui.activities.ViewJtdActivity;

public final class JtdNativeBridge extends JtdBridge {
    public JtdNativeBridge(ViewJtdActivity activity) {
        super(activity);
    }

    /** A page message (JSON: session, type failed/ready/page/thumbnail/search and its values), handled on the UI thread. */
    @JavascriptInterface
    public void postMessage(String json) {
        activity.runOnUiThread(new DispatchTask3(this, activity.loadGeneration, json, (byte) 18));
    }

    /** The first page drawn as a PNG data URL, for the file's thumbnail. */
    @JavascriptInterface
    public void postThumbnail(String session, String dataUrl) {
        activity.runOnUiThread(new TaggedRunnable(this, activity.loadGeneration, session, dataUrl, (byte) 15));
    }
}
