package unnamed;

import android.webkit.WebView;

import net.telrario.officereader.ui.tablet.TabletMarkdownPreviewRenderer;

// Scrolls the tablet Markdown preview back to a saved offset, unless a newer restore or another
// page took over meanwhile.
public final class ScrollRestoreRunnable implements Runnable {
    public final TabletMarkdownPreviewRenderer renderer;
    public final WebView target;
    public final int generation;
    public final int scrollY;
    public final byte kind;

    public ScrollRestoreRunnable(TabletMarkdownPreviewRenderer renderer, WebView target, int generation, int scrollY, byte kind) {
        this.renderer = renderer;
        this.target = target;
        this.generation = generation;
        this.scrollY = scrollY;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (renderer.closed || renderer.webView != target || generation != renderer.restoreGeneration) return;
        target.scrollTo(0, scrollY);
        renderer.restoring = false;
        renderer.lastScrollY = Math.max(0, target.getScrollY());
    }
}
