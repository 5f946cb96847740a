/*
 * Receives the results of background work for the tablet document preview. Each result is applied
 * only if it still matches the controller's current request. Kind 0 takes a Pair from resolving a
 * source URI. On success it switches the controller to the resolved path and new URI and starts
 * loading the preview; on failure it shows a cannot-read message. Kind 1 takes file information
 * for an already loaded result and displays it. The two constructors fix the kind and decide what
 * the uri and payload fields mean.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;
import net.telrario.officereader.ui.tablet.TabletPreviewFileInfo;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader;
import net.telrario.officereader.ui.tablet.TabletPreviewSelection;

public final class TabletPreviewConsumer implements Consumer {

    public final byte kind;
    public final TabletDocumentPreviewController controller;
    /**
     * The generation number captured when the work started. It is compared with the controller's
     * to drop outdated results.
     */
    public final long requestId;
    public final String path;
    /**
     * In kind 0 this is the URI that was current when the request was made. In kind 1 it is the
     * display path passed to the constructor.
     */
    public final String uri;
    public final Object payload;


    public TabletPreviewConsumer(TabletDocumentPreviewController controller, long requestId, String path, String uri, Uri sourceUri) {
        this.kind = 0;
        this.controller = controller;
        this.requestId = requestId;
        this.path = path;
        this.uri = uri;
        this.payload = sourceUri;
    }
    public TabletPreviewConsumer(TabletDocumentPreviewController controller, long requestId, String path, TabletPreviewLoader.Result result, String displayPath) {
        this.kind = 1;
        this.controller = controller;
        this.requestId = requestId;
        this.path = path;
        this.payload = result;
        this.uri = displayPath;
    }

    @Override
    public final void accept(Object value) {
        byte kind = this.kind;
        String uri = this.uri;
        Object payload = this.payload;
        String path = this.path;
        long requestId = this.requestId;
        TabletDocumentPreviewController controller = this.controller;

        switch (kind) {
            case 0:
                Uri sourceUri = (Uri) payload;
                Pair pair = (Pair) value;
                Activity activity = controller.activity;
                // Ignore results of stale requests.
                if (controller.released || requestId != controller.requestGeneration) {
                    return;
                }

                // The matching request has now completed, so it is no longer pending, even if the
                // path check below drops the result.
                controller.pendingRequest = null;
                if (!TextUtils.equals(controller.currentPath, path)) {
                    return;
                }

                if (TextUtils.equals(controller.currentUri, uri)) {
                    // A missing pair or an empty second element means no readable path was
                    // resolved.
                    if (pair == null || TextUtils.isEmpty((CharSequence) pair.second)) {
                        controller.resetPreview();
                        controller.messageContainer.setVisibility(View.VISIBLE);
                        int iconRes = R.drawable.ic_doc_file_24dp;
                        controller.messageIcon.setImageResource(iconRes);
                        controller.messageText.setText(R.string.tablet_preview_cannot_read);
                        controller.showMessage();
                        Toast.makeText(activity, R.string.err_msg_load_file, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Cached results from the old document are cleared before the current path and
                    // URI change, so nothing from the previous file carries over to the new one.
                    controller.cachedResult = null;
                    controller.cachedFileInfo = null;
                    controller.clearPreview();
                    controller.currentPath = (String) pair.second;
                    controller.currentUri = sourceUri.toString();
                    controller.currentResult = null;
                    controller.updateHeader();
                    TabletPreviewSelection.refresh(activity.getWindow().getDecorView(), controller.currentPath);
                    controller.startPreviewLoad();

                    return;
                }

                break;
            case 1:
                TabletPreviewLoader.Result result = (TabletPreviewLoader.Result) payload;
                TabletPreviewFileInfo info = (TabletPreviewFileInfo) value;
                // File info is shown only while the request, path and result are still current and
                // the controller still shows the same URI.
                if (controller.isCurrentRequest(requestId, path, result)) {
                    if (TextUtils.equals(uri, controller.currentUri)) {
                        controller.showFileInfo(info);
                        return;
                    }

                    return;
                }
                break;
            default:
                break;
        }
    }
}
