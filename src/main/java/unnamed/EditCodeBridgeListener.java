/*
 * Drives the EditCodeActivity from the page's parsed messages. "ready" marks the page ready and
 * starts the document load. "loaded" marks the editor loaded only if a load was requested and the
 * view model is ready. All other message types are ignored until then. Snapshot replies cancel the
 * activity's timeout and run its stored callback.
 */
package unnamed;

import net.telrario.officereader.ui.activities.edit.EditCodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The code editor page's messages (version 1) for its activity: ready, loaded, edit, selection,
 * snapshot replies and errors; no message support switches the screen to its fallback mode.
 */
public final class EditCodeBridgeListener implements EditorWebBridge.Listener {
    public final EditCodeActivity activity;

    public EditCodeBridgeListener(EditCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(JSONObject message) throws JSONException {
        EditCodeActivity a = activity;
        // Messages of any version other than 1 are dropped, including those without a version,
        // since they read as -1.
        if (a.destroyed || message.optInt("version", -1) != 1) {
            return;
        }
        // A message without a type makes getString throw JSONException, which goes to the caller.
        String type = message.getString("type");
        if ("ready".equals(type)) {
            a.webReady = true;
            a.loadDocument();
            return;
        }
        if ("loaded".equals(type)) {
            if (a.loadRequested && a.viewModel.isReady() && !a.editorLoaded) {
                a.editorLoaded = true;
                a.syncEditorState();
            }
            return;
        }
        if (!a.editorLoaded) {
            return;
        }
        if ("edit".equals(type)) {
            // A rejected edit sends the activity into its failure handling, and the view state is
            // not restored.
            if (!a.viewModel.applyEdit(message.getInt("start"), message.getInt("end"), message.getString("text"))) {
                a.handleEditorFailure();
                return;
            }
            a.restoreViewState(message);
        } else if ("selection".equals(type) || "viewState".equals(type)) {
            a.restoreViewState(message);
        } else if ("snapshot".equals(type)) {
            // Zero means no snapshot is pending, so a reply with id 0 or a stale id is ignored.
            if (message.optInt("id") != a.pendingSnapshotId || a.pendingSnapshotId == 0) {
                return;
            }
            a.mainHandler.removeCallbacks(a.snapshotTimeout);
            a.restoreViewState(message);
            Runnable next = a.snapshotCallback;
            // The pending id and callback are cleared before the callback runs, so a repeated
            // reply with the same id is ignored.
            a.pendingSnapshotId = 0;
            a.snapshotCallback = null;
            a.syncEditorState();
            if (next != null) next.run();
        } else if ("error".equals(type)) {
            a.handleEditorFailure();
        }
    }

    @Override
    public void onUnavailable() {
        activity.fallbackMode = true;
        activity.syncEditorState();
    }

    @Override
    public void onFailure() {
        activity.handleEditorFailure();
    }
}
