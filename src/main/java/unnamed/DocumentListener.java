// The HTML viewer's posted follow-ups: kind 0 offers a resource folder when a load misses assets, kind 1 drops the ad item.
package unnamed;

import android.view.Menu;

import net.telrario.officereader.ui.activities.ViewHtmlActivity;

public final class DocumentListener implements Runnable {
    public final ViewHtmlActivity activity;
    public final int arg;
    public final byte kind;

    public DocumentListener(ViewHtmlActivity activity, int arg, byte kind) {
        this.activity = activity;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            Menu menu = activity.optionsMenu;
            if (menu != null) menu.removeItem(arg);
            return;
        }
        // Only the latest load's missing resources are reported.
        if (arg == activity.loadGeneration) activity.showSelectFolderSnackbar();
    }
}
