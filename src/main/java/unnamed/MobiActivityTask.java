/*
 * Runs one of three actions on a ViewMobiActivity, chosen by kind: 0 loads the content, 1
 * refreshes the reading chrome's geometry when it exists and then updates the chrome, and any
 * other value resets the navigation state.
 */
package unnamed;

import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.ViewMobiActivity;

public final class MobiActivityTask implements Runnable {
    public final byte kind;
    public final ViewMobiActivity activity;

    public MobiActivityTask(final ViewMobiActivity activity, final byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch ((byte)kind) {
            case 0:
                activity.loadContent();
                return;
            case 1:
                final StableReadingChrome chrome = activity.readingChrome;
                if (chrome != null) {
                    chrome.refreshGeometry();
                }
                activity.updateReadingChrome();
                return;
            default:
                // Bumps the request id, sets the target index to -1 and empties both the target
                // list and the reader surface's target, so no earlier navigation target remains.
                activity.navigationRequestId += 1L;
                activity.navigationTargetIndex = -1;
                activity.navigationTargets.clear();
                activity.readerSurface.clearNavigationTarget();
        }
    }
}
