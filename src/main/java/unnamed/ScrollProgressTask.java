package unnamed;

import net.telrario.officereader.ui.views.OfficeScrollHandle;

// Applies a scroll progress to the office scroll handle once its host has been laid out.
public final class ScrollProgressTask implements Runnable {
    public final OfficeScrollHandle handle;
    public final float progress;
    public final byte kind;

    public ScrollProgressTask(OfficeScrollHandle handle, float progress, byte kind) {
        this.handle = handle;
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public void run() {
        handle.setScrollProgress(progress);
    }
}
