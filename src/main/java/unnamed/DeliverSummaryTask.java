/* Hands the size summary of the selected files to its callback, on the executor it is run by (the main thread). */
package unnamed;

import net.telrario.officereader.ui.selection.FileSelectionSizeResolver;

public final class DeliverSummaryTask implements Runnable {
    public final byte kind;
    public final FileSelectionSizeResolver.Callback callback;
    public final FileSelectionSizeResolver.Summary summary;

    public DeliverSummaryTask(FileSelectionSizeResolver.Callback callback, FileSelectionSizeResolver.Summary summary, byte kind) {
        this.kind = kind;
        this.callback = callback;
        this.summary = summary;
    }

    @Override
    public final void run() {
        callback.onResolved(summary);
    }
}
