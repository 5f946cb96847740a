/* A viewer's check, off the main thread, that it can read the document it was opened with; onComplete runs on the main thread afterwards unless cancelled. */
package unnamed;

import net.telrario.officereader.ui.activities.BaseViewerActivity;

public final class DocumentAccessTask {
    public final BaseViewerActivity activity;
    public final Runnable onComplete;
    public volatile boolean cancelled;
    public volatile boolean accessible;

    public DocumentAccessTask(BaseViewerActivity activity, Runnable onComplete) {
        this.activity = activity;
        this.onComplete = onComplete;
    }
}
