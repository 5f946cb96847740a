// The app-op listener of a w84 watcher: records whether a watched op is in use.
package dramerex;

import android.app.AppOpsManager;

public final class AppOpActiveListener implements AppOpsManager.OnOpActiveChangedListener {
    public final w84 watcher;

    public AppOpActiveListener(w84 watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onOpActiveChanged(String op, int uid, String packageName, boolean active) {
        watcher.active = active;
    }
}
