package unnamed;

import android.webkit.JavascriptInterface;

import net.telrario.officereader.ui.activities.ViewMarkDownActivity;

/** Page-to-app bridge of the Markdown viewer: the page reports that the document of its generation is rendered, which enables the reading options. */
public final class MarkdownBridge {
    public final ViewMarkDownActivity activity;
    public final int generation;

    public MarkdownBridge(ViewMarkDownActivity activity, int generation) {
        this.activity = activity;
        this.generation = generation;
    }

    @JavascriptInterface
    public void onReady() {
        activity.mainHandler.post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed() && generation == activity.webViewGeneration) {
                // The drawn page ends loading (unlocks rotation, marks the content ready) as the other
                // page bridges do.
                activity.showLoadingView(false);
                activity.setReadingOptionsReady(true);
            }
        });
    }
}
