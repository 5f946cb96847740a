/* Main-thread step after pivot table discovery failed: shows the error with a retry, if the task is still current. */
package unnamed;

import android.view.View;

import net.telrario.office.system.LatestTaskExecutor;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.fragments.dialogs.PivotDetailsDialogFragment;

public final class PivotErrorTask implements Runnable {
    public final PivotDetailsDialogFragment fragment;
    public final LatestTaskExecutor executor;
    public final long token;
    public final View root;
    public final byte kind;

    public PivotErrorTask(PivotDetailsDialogFragment fragment, LatestTaskExecutor executor, long token, View root, byte kind) {
        this.fragment = fragment;
        this.executor = executor;
        this.token = token;
        this.root = root;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Drops the failure when the fragment no longer counts this token as current for this
        // root, so it cannot overwrite newer content.
        if (!fragment.isTaskCurrent(executor, token, root)) return;
        // Leaving tables empty makes the retry button rerun discovery instead of a page read.
        fragment.tables = java.util.Collections.emptyList();
        // The same error text is used for a failed page read.
        fragment.showMessage(R.string.err_msg_load_file, true);
    }
}
