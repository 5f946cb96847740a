/* End of a JTD load: once the page has restored the reading position, the document is shown and its controls enabled. */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;

import unnamed.JtdNativeBridge;

public final class RestorePositionCallback implements ValueCallback<String> {
    public final JtdNativeBridge bridge;
    public final int loadId;

    public RestorePositionCallback(JtdNativeBridge bridge, int loadId) {
        this.bridge = bridge;
        this.loadId = loadId;
    }

    @Override
    public void onReceiveValue(String restored) {
        ViewJtdActivity activity = bridge.activity;
        if (!activity.isLoadCurrent(loadId) || activity.failureReported) return;
        // A page that could not restore its position still opens, at its start.
        activity.pendingScroll = false;
        activity.setControlsEnabled(true);
        activity.showLoadingView(false, false);
    }
}
