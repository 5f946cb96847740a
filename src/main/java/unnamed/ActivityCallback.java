// JTD viewer continuations: kind 1 starts loading once the content URI is resolved, kind 0 closes the viewer after its load-failure message.
package unnamed;

import net.telrario.officereader.ui.activities.ViewJtdActivity;

public final class ActivityCallback implements Runnable {
    public final ViewJtdActivity activity;
    public final byte kind;

    public ActivityCallback(ViewJtdActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            activity.startLoading();
        } else if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
