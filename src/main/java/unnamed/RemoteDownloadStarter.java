/*
 * Connects a viewer activity to its remote document download controller. As an activity-result
 * listener, it passes a Boolean permission result to the activity's controller, and does nothing
 * when no controller is set. As the controller's Starter, it builds a GetLinkFileNOpenTask for the
 * URI and starts it through AsyncTaskRunner. It then returns that task wrapped in a
 * BillingClientFactory as the Download handle.
 */
package unnamed;

import android.net.Uri;

import java.util.concurrent.ThreadPoolExecutor;

import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.tasks.RemoteDocumentDownloadController;
import net.telrario.officereader.ui.activities.BaseViewerActivity;

public final class RemoteDownloadStarter implements ActivityResultListener, RemoteDocumentDownloadController.Starter {
    public final BaseViewerActivity activity;

    public RemoteDownloadStarter(BaseViewerActivity viewerActivity) {
        this.activity = viewerActivity;
    }

    @Override // unnamed.ActivityResultListener
    public final void onActivityResult(Object result) {
        // A result that is not a Boolean throws ClassCastException here.
        Boolean granted = (Boolean) result;
        ThreadPoolExecutor executor = BaseViewerActivity.workerPool;
        RemoteDocumentDownloadController controller = this.activity.downloadController;
        if (controller != null) {
            controller.onPermissionResult(granted);
        }
    }

    @Override // net.telrario.officereader.tasks.RemoteDocumentDownloadController.Starter
    public final RemoteDocumentDownloadController.Download start(Uri uri, GetLinkFileNOpenTask.OnCompleteListener completionListener) {
        ThreadPoolExecutor executor = BaseViewerActivity.workerPool;
        GetLinkFileNOpenTask downloadTask = new GetLinkFileNOpenTask(this.activity, uri, completionListener);
        AsyncTaskRunner.execute(downloadTask, null);
        return new BillingClientFactory((byte) 1, downloadTask);
    }
}
