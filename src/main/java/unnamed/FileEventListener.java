/*
 * One listener type serves two owners, told apart by the runtime type of target. For a
 * StarFragment, any delete or rename restarts the starred-list load. For a
 * TabletDocumentPreviewController, only events about the previewed path matter: deleting it clears
 * the preview, and renaming it reopens the preview under the new path.
 */
package unnamed;

import android.text.TextUtils;

import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.ui.fragments.home.StarFragment;
import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;

// File events for the starred list (reloads it) and for the tablet preview (follows or drops its document).
public final class FileEventListener implements FileEventDispatcher.Listener {
    public final Object target;

    public FileEventListener(StarFragment fragment) {
        this.target = fragment;
    }

    public FileEventListener(TabletDocumentPreviewController controller) {
        this.target = controller;
    }

    @Override
    public void onFileDeleted(String filePath) {
        if (target instanceof StarFragment) {
            reloadStarred();
            return;
        }
        TabletDocumentPreviewController controller = (TabletDocumentPreviewController) target;
        // TextUtils.equals counts two nulls as equal, so a null selected path matches only a null
        // event path.
        if (TextUtils.equals(controller.getSelectedPath(), filePath)) {
            controller.clear();
        }
    }

    @Override
    public void onFileRenamed(String oldFilePath, String newFilePath) {
        if (target instanceof StarFragment) {
            reloadStarred();
            return;
        }
        TabletDocumentPreviewController controller = (TabletDocumentPreviewController) target;
        if (TextUtils.equals(controller.getSelectedPath(), oldFilePath)) {
            controller.showDocument(newFilePath, null);
        }
    }

    public final void reloadStarred() {
        StarFragment fragment = (StarFragment) target;
        if (fragment.binding == null || !fragment.isResumed()) {
            return;
        }
        // The running load is cancelled without interrupting, so loadTask holds only the newest
        // StarLoadTask.
        if (fragment.loadTask != null) {
            fragment.loadTask.cancel(false);
        }
        fragment.loadTask = new StarLoadTask(fragment);
        AsyncTaskRunner.execute(fragment.loadTask, null);
    }
}
