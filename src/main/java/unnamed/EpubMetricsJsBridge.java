// The page script's channel for EPUB content-size changes: at most one pending notice, run on the main thread for the current epoch.
package unnamed;

import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import net.telrario.officereader.ui.activities.epub.EpubContentMetricsObserver;

public final class EpubMetricsJsBridge {
    public final EpubContentMetricsObserver observer;

    public EpubMetricsJsBridge(EpubContentMetricsObserver observer) {
        this.observer = observer;
    }

    @JavascriptInterface
    public void contentChanged(int epoch) {
        EpubContentMetricsObserver o = observer;
        // Called off the main thread; bursts collapse into one posted notice, tagged with the
        // observer so close() can remove it.
        if (!o.isCurrentEpoch(epoch) || !o.scheduled.compareAndSet(false, true)) return;
        o.handler.postAtTime(() -> {
            o.scheduled.set(false);
            if (o.isCurrentEpoch(epoch)) o.onContentChanged.run();
        }, o, SystemClock.uptimeMillis());
    }
}
