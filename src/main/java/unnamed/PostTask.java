/* On the main thread, opens a message attachment exported in the background, or discards it when the viewer is gone. */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.OpenFileExecutor;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.utils.MsgAttachmentStore;

/**
 * The viewer is held through a weak reference, so a task still waiting in the queue does not keep
 * a closed activity in memory.
 */
public final class PostTask implements Runnable {
    public final WeakReference<ViewEmailMsgActivity> activityRef;
    public final File cacheDir;
    public final File attachment;
    public final int generation;

    public PostTask(WeakReference<ViewEmailMsgActivity> activityRef, File cacheDir, File attachment, int generation) {
        this.activityRef = activityRef;
        this.cacheDir = cacheDir;
        this.attachment = attachment;
        this.generation = generation;
    }

    @Override
    public final void run() {
        ViewEmailMsgActivity activity = activityRef.get();
        // When the viewer is gone, finishing or destroyed, the exported copy is removed from the
        // cache directory instead of being opened. An IOException from that removal is only
        // reported and never shown to the user.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            try {
                MsgAttachmentStore.discard(cacheDir, attachment);
            } catch (IOException e) {
                ErrorLogger.report(e);
            }
            return;
        }
        // A null attachment means the export produced no file, so the user sees a load error
        // instead.
        if (attachment == null) {
            ToastHelper.show(activity, R.string.err_msg_load_file);
            return;
        }
        // Opens the exported copy by its path in the still-live viewer.
        OpenFileExecutor.newInstance(activity, attachment.getPath()).execute();
    }
}
