package net.telrario.officereader.ui.activities;


// Decides, off the main thread, whether a viewer can open its document without broad storage
// permission (an app-owned file, or a URI the caller granted).
public final class AccessChecker {
    public final BaseViewerActivity activity;

    public AccessChecker(BaseViewerActivity activity) {
        this.activity = activity;
    }

    public boolean check() {
        return activity.canOpenWithoutBroadStoragePermission();
    }
}
