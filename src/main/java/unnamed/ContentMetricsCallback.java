/*
 * WebView visual-state callback that, for the observer's current epoch only, runs the
 * content-changed handler after a draw.
 */
package unnamed;

import android.webkit.WebView;

import net.telrario.officereader.ui.activities.epub.EpubContentMetricsObserver;

/**
 * Runs the observer's content callback once the WebView has drawn, and waits again
 * while the observer's content key keeps changing.
 */
public final class ContentMetricsCallback extends WebView.VisualStateCallback {
    public final EpubContentMetricsObserver observer;
    public final int generation;
    public final long frameId;

    public ContentMetricsCallback(EpubContentMetricsObserver observer, int generation, long frameId) {
        this.observer = observer;
        this.generation = generation;
        this.frameId = frameId;
    }

    @Override
    public final void onComplete(long l) {
        EpubContentMetricsObserver obs = observer;
        WebView wv = obs.webView;
        int gen = generation;

        if (!obs.isCurrentEpoch(gen)) {
            return;
        }

        obs.ready = false;
        wv.postInvalidateOnAnimation();
        obs.onContentChanged.run();

        // If the content key has moved past the frameId this callback was posted with, a fresh
        // callback is posted for the new key, so the handler reruns until the key stops changing;
        // a stale generation ends the chain.
        if (obs.lastContentKey != frameId && obs.isCurrentEpoch(gen)) {
            obs.ready = true;
            long key = obs.lastContentKey;
            wv.postVisualStateCallback(key, new ContentMetricsCallback(obs, gen, key));
        }
    }
}
