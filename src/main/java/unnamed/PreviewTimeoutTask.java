package unnamed;

import android.view.View;

import net.telrario.officereader.ui.tablet.TabletMarkdownPreviewRenderer;

// The tablet Markdown preview's page state on the main thread: kind 0 the load timed out, 1 the
// page reported ready, 2 the page reported an error.
public final class PreviewTimeoutTask implements Runnable {
    public final TabletMarkdownPreviewRenderer renderer;
    public final byte kind;

    public PreviewTimeoutTask(TabletMarkdownPreviewRenderer renderer, byte kind) {
        this.renderer = renderer;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (renderer.closed || renderer.failed) return;
        if (kind == 1) {
            if (renderer.loaded) return;
            renderer.loaded = true;
            renderer.handler.removeCallbacks(renderer.timeoutTask);
            if (renderer.webView != null) {
                renderer.webView.setVisibility(View.VISIBLE);
            }
            renderer.callback.onReady();
        } else {
            renderer.fail();
        }
    }
}
