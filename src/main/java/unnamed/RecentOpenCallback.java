/*
 * Consumes a RecentFileOpenTask result, carrying the controller generation captured when the
 * attempt started. A current result first clears the controller's task and busy state. It then
 * opens the returned path in the viewer chosen by ViewerActivityUtils, or falls back through
 * onFallback when no viewer intent exists, or shows the failure.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.function.Consumer;

import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.tasks.RecentFileOpenTask;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.utils.ViewerActivityUtils;

// Result of reopening a recent file: a readable copy opens in its viewer, a failure shows the
// controller's recovery message. Results of an older attempt are dropped.
public final class RecentOpenCallback implements Consumer<RecentFileOpenTask.Result> {
    public final RecentFileRecoveryController controller;
    public final int generation;
    public final String selectedPath;
    public final RecentItem item;

    public RecentOpenCallback(RecentFileRecoveryController controller, int generation, String selectedPath, RecentItem item) {
        this.controller = controller;
        this.generation = generation;
        this.selectedPath = selectedPath;
        this.item = item;
    }

    @Override
    public void accept(RecentFileOpenTask.Result result) {
        RecentFileRecoveryController c = controller;
        // A stale generation or a host that is not ready returns before any state changes, so
        // openTask and the busy indicator are left to the newer attempt.
        if (c.generation != generation || !c.isHostReady()) {
            return;
        }
        c.openTask = null;
        c.busyListener.accept(false);
        // A null result, or one with neither a failure nor a path, is reported as MISSING; a
        // failure the task supplied is reported as it is.
        if (result == null || result.failure != null || result.path == null) {
            c.showOpenFailure(selectedPath, result == null || result.failure == null
                    ? RecentFileOpenTask.Failure.MISSING : result.failure);
            return;
        }
        Context context = c.host.requireContext();
        Intent intent = ViewerActivityUtils.getViewerIntent(context, result.path);
        if (intent == null) {
            c.onFallback.run();
            return;
        }
        // The path from the result, not selectedPath, is passed to the viewer as the filePath
        // extra.
        intent.putExtra("filePath", result.path);
        context.startActivity(intent);
    }
}
