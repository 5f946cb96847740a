/* A running link download as the download controller sees it (kind 1: a GetLinkFileNOpenTask); cancel stops it. */
package unnamed;

import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.tasks.RemoteDocumentDownloadController;

public final class TaskDownload implements RemoteDocumentDownloadController.Download {
    public final byte kind;
    public final Object task;

    public TaskDownload(byte kind, Object task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void cancel() {
        ((GetLinkFileNOpenTask) task).cancelDownload();
    }
}
