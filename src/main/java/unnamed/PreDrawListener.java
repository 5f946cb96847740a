/* Kind 0: once the reading chrome's relayout is about to draw, puts the captured WebView back at its reading position. */
package unnamed;

import android.view.ViewTreeObserver;

import net.telrario.officereader.ui.activities.StableReadingChrome;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final byte kind;
    public final Object target;

    public PreDrawListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onPreDraw() {
        StableReadingChrome chrome = (StableReadingChrome) target;
        ViewportCapture capture = chrome.viewportCapture;
        boolean pending = chrome.pendingViewportCapture;
        // One capture serves one relayout: the listener removes itself first.
        chrome.resetViewportCapture();
        if (pending && capture != null) {
            chrome.restoreScrollPosition(capture);
        }
        return true;
    }
}
