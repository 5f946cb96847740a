/*
 * Does one MainActivity action chosen by kind when run. Every kind other than 0 and 1 falls to the
 * default branch and opens About.
 */
package unnamed;

import net.telrario.officereader.ui.activities.AboutActivity;
import net.telrario.officereader.ui.activities.MainActivity;

// MainActivity's posted actions: 0 scales the selected navigation item, 1 opens the storages menu, 2 opens About.
public final class MainRunnable implements Runnable {
    public final MainActivity activity;
    public final byte kind;

    public MainRunnable(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Reads the selected item id when the task runs, so the item scaled is the one
                // selected at that moment, not when the task was posted.
                activity.scaleNavigationItem(activity.viewBinding.bottomNavigation.getSelectedItemId());
                break;
            case 1:
                activity.showStorageMenu();
                break;
            default:
                activity.startActivity(AboutActivity.newIntent(activity));
        }
    }
}
