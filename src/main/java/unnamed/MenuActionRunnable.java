/* Main-thread step of the MOBI viewer's conversion (kind 1: the conversion failed): reports it unless a newer load took over. */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewMobiActivity;

public final class MenuActionRunnable implements Runnable {
    public final ViewMobiActivity activity;
    public final int generation;
    public final byte kind;

    public MenuActionRunnable(ViewMobiActivity activity, int generation, byte kind) {
        this.activity = activity;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (generation != activity.loadGeneration || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        SnackbarUtils.showMessage(activity.binding.viewPager, activity, R.string.err_msg_open_failed);
    }
}
