// The app-op listener of an AppOpsWatcher: records whether a watched op is in use.
package dramerex;

import android.app.AppOpsManager;

public final class AppOpActiveListener implements AppOpsManager.OnOpActiveChangedListener {
    public final AppOpsWatcher watcher;

    public AppOpActiveListener(AppOpsWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onOpActiveChanged(String op, int uid, String packageName, boolean active) {
        watcher.active = active;
    }
}
