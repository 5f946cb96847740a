/*
 * Connects a viewer activity to its RemoteDocumentDownloadController: it starts link downloads as
 * background tasks and forwards permission results.
 */
package unnamed;

import android.net.Uri;

import java.util.concurrent.ThreadPoolExecutor;

import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.tasks.RemoteDocumentDownloadController;
import net.telrario.officereader.ui.activities.BaseViewerActivity;

public final class DownloadStarter implements RemoteDocumentDownloadController.Starter, ActivityResultHandler {
    public final BaseViewerActivity activity;

    public DownloadStarter(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final RemoteDocumentDownloadController.Download start(Uri uri, GetLinkFileNOpenTask.OnCompleteListener listener) {
        ThreadPoolExecutor executor = BaseViewerActivity.workerPool;
        GetLinkFileNOpenTask gettingTask = new GetLinkFileNOpenTask(activity, uri, listener);
        // Starts the task through AsyncRunner with a null second argument, then returns the same
        // task wrapped in a kind-1 TaskDownload.
        AsyncRunner.run(gettingTask, null);
        return new TaskDownload((byte) 1, gettingTask);
    }

    @Override
    public final void onActivityResult(Object activityResult) {
        // The result is cast to a Boolean permission grant; if the activity has no controller, the
        // result is dropped silently.
        Boolean granted = (Boolean) activityResult;
        ThreadPoolExecutor executor = BaseViewerActivity.workerPool;
        RemoteDocumentDownloadController controller = this.activity.downloadController;
        if (controller != null) {
            controller.onPermissionResult(granted);
        }
    }
}
