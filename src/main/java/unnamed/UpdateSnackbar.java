package unnamed;

import android.app.Activity;

// Drives the forced in-app update on the home screen: checks the store's update info, shows the
// "restart" bar once an update is downloaded, and checks again when the user backs out of a
// forced update (request code 2020).
public final class UpdateSnackbar implements ActionController {
    public static final int REQUEST_CODE = 2020;

    public final HostActivity activity;
    public UpdateInfo info;
    public ActionView bar;
    public boolean snackbarEnabled;
    public int updateMode;
    public String snackbarMessage;
    public String snackbarAction;
    public boolean checking;
    public boolean installing;
    public boolean pending;
    public boolean silent;

    public UpdateSnackbar(HostActivity activity, UpdateInfo info) {
        this.activity = activity;
        this.info = info;
        if (activity.findViewById(android.R.id.content) != null) bar = new ActionView(activity);
    }

    public boolean isAttached() {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public void checkUpdate() {
        checking = true;
        pending = false;
        try {
            if (info == null) info = ManagerFactory.instance != null ? ManagerFactory.instance.provider.get() : null;
            if (info != null && info.updateAvailable && info.downloaded && snackbarEnabled && !silent && bar != null) {
                bar.show();
            }
        } finally {
            checking = false;
        }
    }

    /** The bar's "restart" action: installs the downloaded update. */
    @Override
    public void onAction() {
        if (info == null || !info.downloaded) return;
        installing = true;
        activity.recreate();
    }

    public void handleResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE) return;
        // A forced update that the user cancelled or that failed is offered again.
        if (resultCode != Activity.RESULT_OK && updateMode == 1 && isAttached() && !checking && !installing) {
            pending = true;
            info = null;
            checkUpdate();
        }
    }
}
