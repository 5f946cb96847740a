/*
 * Main-thread step for a message from the PGN viewer page: kind 0 reports that the page failed to
 * load the game (the screen closes with an error), kind 1 that it is ready (token = its generation).
 * Messages from an older load are ignored.
 */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewPgnActivity;

public final class BridgeCallbackTask implements Runnable {
    public final byte kind;
    public final ReaderScriptBridge bridge;
    public final String value;

    public BridgeCallbackTask(ReaderScriptBridge bridge, String value, byte kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.value = value;
    }

    @Override
    public final void run() {
        ViewPgnActivity activity = bridge.activity;
        int generation = bridge.pageIndex;
        String url = activity.binding == null ? null : activity.binding.webView.getUrl();
        if (!activity.isCurrentLoad(generation, url)) return;
        if (kind == 0) {
            activity.showLoadingView(false);
            ToastHelper.show(activity, R.string.err_msg_load_file);
            activity.finish();
            return;
        }
        if (String.valueOf(generation).equals(value)) {
            activity.showLoadingView(false);
            activity.onDocumentLoaded(generation, url);
        }
    }
}
