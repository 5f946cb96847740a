/* Opens an extracted mail attachment in the matching viewer, or hands it to another app when none matches. */
package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.OpenInAppExecutor;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.utils.ViewerActivityUtils;

/**
 * Receives AttachmentExtractor's result on the UI thread: the written file's path, or null when
 * the attachment could not be written.
 */
public final class AttachmentOpenCallback implements Consumer<String> {
    public final BaseViewerActivity activity;

    public AttachmentOpenCallback(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(String path) {
        // The activity may have closed while extraction ran; then nothing is shown or started.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The loading view is hidden before either outcome, including the error toast.
        activity.showLoadingView(false);
        if (path == null) {
            ToastUtils.showError(activity, R.string.err_msg_open_failed);
            return;
        }
        // The viewer lookup is asynchronous. A null intent means no in-app viewer matches, so the
        // file goes to another app; otherwise both extras get the extracted path.
        ViewerActivityUtils.getViewerIntentAsync(activity, path, intent -> {
            if (intent != null) {
                intent.putExtra("filePath", path);
                intent.putExtra("dbFilePath", path);
                activity.startActivity(intent);
            } else {
                new OpenInAppExecutor(activity, path).execute();
            }
        });
    }
}
