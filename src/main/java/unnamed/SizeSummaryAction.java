package unnamed;

import net.telrario.officereader.ui.selection.FileSelectionSizeResolver;

// Hands a size summary to its callback on the main thread (0 all sizes known, 1 resolver busy).
public final class SizeSummaryAction implements Runnable {
    public final FileSelectionSizeResolver.Callback callback;
    public final FileSelectionSizeResolver.Summary summary;
    public final byte kind;

    public SizeSummaryAction(FileSelectionSizeResolver.Callback callback, FileSelectionSizeResolver.Summary summary, byte kind) {
        this.callback = callback;
        this.summary = summary;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onResolved(summary);
    }
}
