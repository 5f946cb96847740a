/* Brings the share ZIP's progress and result back to the selection controller of the generation that started it. */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.io.File;
import java.lang.ref.WeakReference;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.selection.FileSelectionController;

/**
 * Holds the controller weakly, so a running ZIP job does not keep it alive. generation records the
 * selection the job was started for.
 */
public final class ZipCallback {
    public final WeakReference controllerRef;
    public final int generation;

    public ZipCallback(WeakReference controllerRef, int generation) {
        this.controllerRef = controllerRef;
        this.generation = generation;
    }

    public final void onProgress(int files, long bytes) {
        FileSelectionController controller = (FileSelectionController) controllerRef.get();
        // Progress is dropped if the controller is gone, has no ZIP task, or its selection changed
        // since this job started.
        if (controller == null || controller.zipTask == null || controller.selectionGeneration != generation) return;
        controller.zipProgressDone = files;
        controller.zipProgressBytes = bytes;
        controller.refreshUi();
    }

    /** Code 0 shares the ZIP through the chooser; 1 a file could not be read, 2 too large, 3 failed. */
    public final void onFinished(ShareSelectionTask task, Activity activity, File zip, Intent chooser, int code) {
        FileSelectionController controller = (FileSelectionController) controllerRef.get();
        // Busy state is cleared only if this task is still the controller's current one, so an
        // older task finishing cannot reset a newer one.
        if (controller != null && controller.zipTask == task) {
            controller.zipTask = null;
            controller.busy = false;
            controller.refreshUi();
        }
        // If the activity is going away, no chooser is shown and the ZIP is deleted.
        if (activity.isFinishing() || activity.isDestroyed()) {
            ShareZipFiles.deleteQuietly(zip);
            return;
        }
        if (code == 0 && chooser != null) {
            try {
                activity.startActivity(chooser);
                return;
            } catch (ActivityNotFoundException | SecurityException e) {
                // If no app can take the share or starting it is refused, the generic failure
                // message is shown.
                code = 3;
            }
        }
        // The ZIP is deleted on every path except a started chooser, where the receiving app still
        // needs the file.
        ShareZipFiles.deleteQuietly(zip);
        ToastUtils.showError(activity, code == 1 ? R.string.file_selection_zip_failed_read
                : code == 2 ? R.string.file_selection_zip_failed_limit : R.string.file_selection_zip_failed);
    }
}
