// Receives a message that an editor page posts to the app (its text, the sender's origin, and whether it came from the main frame).
package unnamed;

import android.net.Uri;

public interface PostMessageListener {
    void onPostMessage(JsMessage message, Uri sourceOrigin, boolean isMainFrame);
}
