package unnamed;

import net.telrario.officereader.ui.tablet.TabletMarkdownPreviewRenderer;

// A reading position the tablet Markdown preview page reported: kept as the renderer's saved
// position; a report for the current restore request also ends that restore.
public final class ScrollPositionRunnable implements Runnable {
    public final TabletMarkdownPreviewRenderer renderer;
    public final int generation;
    public final int scrollY;
    public final int line;
    public final int fraction;

    public ScrollPositionRunnable(TabletMarkdownPreviewRenderer renderer, int generation, int scrollY, int line, int fraction) {
        this.renderer = renderer;
        this.generation = generation;
        this.scrollY = scrollY;
        this.line = line;
        this.fraction = fraction;
    }

    @Override
    public void run() {
        if (renderer.closed) return;
        if (renderer.restoring) {
            if (generation != renderer.restoreGeneration) return;
            renderer.restoring = false;
        }
        renderer.savedReadingLine = line;
        renderer.savedReadingFraction = fraction;
        renderer.savedScrollY = scrollY;
        renderer.lastScrollY = scrollY;
    }
}
