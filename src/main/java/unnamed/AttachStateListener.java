/* Follows a view's window attachment: 5 a reading scroll handle's WebView (scroll listener), 6 the reading chrome's container. */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final byte kind;
    public final Object target;

    public AttachStateListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        if (kind == 5) {
            ReadingScrollHandle handle = (ReadingScrollHandle) target;
            if (handle.disposed || handle.webView != v) return;
            // A view tree observer belongs to one window, so it is taken anew on each attach.
            handle.detachScrollListener();
            handle.scrollObserver = v.getViewTreeObserver();
            handle.scrollObserver.addOnScrollChangedListener(handle.scrollListener);
            return;
        }
        StableReadingChrome chrome = (StableReadingChrome) target;
        if (chrome.disposed) return;
        chrome.container.requestApplyInsets();
        chrome.refreshGeometry();
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        if (kind == 5) {
            ((ReadingScrollHandle) target).detachScrollListener();
            return;
        }
        ((StableReadingChrome) target).resetScrollTracking();
    }
}
