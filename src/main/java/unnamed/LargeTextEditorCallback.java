package unnamed;

import android.app.Dialog;
import android.widget.Toast;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** The large-text editor's page messages (the editor role ObjectBridge carried, here on its own); a page that can't be used reloads the section. */
public final class LargeTextEditorCallback implements WebEditor.Callback {
    public final EditLargeTextActivity value;

    public LargeTextEditorCallback(EditLargeTextActivity activity) {
        this.value = activity;
    }

    @Override
    public void onWebMessage(JSONObject o) throws JSONException {
        // Messages from the editing web page are handled against the activity's state, and their
        // effects are checked in sequence below.
        EditLargeTextActivity activity = value;
        // Messages that arrive after the activity is destroyed or finishing are dropped.
        if (activity.destroyed || activity.isFinishing()) {
            return;
        }
        // Only protocol version 1 is accepted; a missing version reads as -1 and is dropped.
        if (o.optInt("version", -1) != 1) {
            return;
        }

        String string = o.getString("type");
        // "ready" is checked before the section test because it refers to the page as a whole, not
        // to any loaded section.
        if ("ready".equals(string)) {
            activity.webReady = true;
            activity.refreshState();
            return;
        }

        // Messages tagged with another section, or with no section at all, are stale and are
        // ignored.
        if (o.optInt("sectionId", -1) != activity.sectionId) {
            return;
        }

        int loadedPage = activity.loadedPage;
        // Nothing is handled while no page is loaded (negative loadedPage) or while the loaded
        // page differs from the view model's current page.
        if (loadedPage < 0 || loadedPage != activity.viewModel.page()) {
            return;
        }

        if ("loaded".equals(string)) {
            activity.sectionReady = true;
            activity.onEditorContentReady();
            activity.refreshState();
            return;
        }

        // Later message types need a loaded section, an idle view model and no open picker;
        // otherwise they are dropped silently.
        if (!activity.sectionReady || activity.viewModel.busy() || activity.pickerOpen) {
            return;
        }

        switch (string) {
            case "selection": {
                // A selection is applied only if the web page and the activity agree on the
                // current revision.
                if (o.getInt("revision") == activity.loadedRevision) {
                    activity.restorePosition(o);
                }
                break;
            }
            case "change": {
                // Only the next revision is accepted. With loadedRevision 4, revision 5 is applied
                // and the count becomes 5, while revision 7 triggers a snapshot request.
                if (o.getInt("revision") != activity.loadedRevision + 1) {
                    // Out of sync: ask for a full snapshot unless one is already pending.
                    if (activity.pendingSnapshot == 0) {
                        activity.runAfterSnapshot(activity::refreshState);
                    }
                    return;
                }
                // A rejected edit means the two copies have diverged, so the section is reloaded.
                if (!activity.viewModel.applyEdit(o.getInt("start"), o.getInt("end"), o.getString("text"))) {
                    activity.reloadAfterError();
                    return;
                }
                activity.loadedRevision++;
                activity.restorePosition(o);
                return;
            }
            case "snapshot": {
                // A flushId of 0 marks a snapshot that nobody requested; it is persisted only when
                // its revision matches the loaded one.
                if (o.getInt("flushId") == 0) {
                    if (o.getInt("revision") == activity.loadedRevision) {
                        activity.restorePosition(o);
                        activity.viewModel.persist();
                    }
                    return;
                }
                // Only the snapshot that answers the pending request is used. A newer or equal
                // revision is accepted when its text already matches or can be applied; anything
                // else forces a reload.
                if (activity.pendingSnapshot != 0 && o.getInt("flushId") == activity.pendingSnapshot) {
                    int revision = o.getInt("revision");
                    String source = o.getString("source");
                    if (revision >= activity.loadedRevision
                            && (activity.viewModel.text().equals(source) || activity.viewModel.edit(source))) {
                        activity.loadedRevision = revision;
                        activity.restorePosition(o);
                        // The follow-up action is read before cancelPendingSnapshot runs and is
                        // invoked afterwards.
                        Runnable afterFlush = activity.pendingAction;
                        activity.cancelPendingSnapshot();
                        if (afterFlush != null) {
                            afterFlush.run();
                        }
                        activity.refreshState();
                        return;
                    }
                    activity.reloadAfterError();
                }
                return;
            }
            case "sectionLimit": {
                Toast toast = activity.toast;
                // The previous toast is cancelled so that repeated limit messages do not queue up.
                // A duration of 0 is Toast.LENGTH_SHORT.
                if (toast != null) {
                    toast.cancel();
                }
                activity.toast = Toast.makeText(activity, R.string.large_edit_limit, Toast.LENGTH_SHORT);
                activity.toast.show();
                return;
            }
            case "sectionNavigation": {
                // Navigation is ignored while a snapshot is pending or a dialog is showing, so a
                // page change never overlaps unsaved work.
                if (activity.pendingSnapshot != 0) {
                    break;
                }
                Dialog dialog = activity.dialog;
                if (dialog != null && dialog.isShowing()) {
                    break;
                }

                String op = o.optString("action");
                switch (op) {
                    case "jump":
                        // Jumping needs at least two pages, and next and previous stay within
                        // 0..pageCount-1. Both steps go through seekAfterSnapshot with false.
                        if (activity.viewModel.pageCount() > 1) {
                            activity.showJumpDialog();
                        }
                        return;
                    case "next":
                        if (activity.viewModel.page() + 1 < activity.viewModel.pageCount()) {
                            activity.seekAfterSnapshot(activity.viewModel.page() + 1, false);
                        }
                        return;
                    case "prev":
                        if (activity.viewModel.page() > 0) {
                            activity.seekAfterSnapshot(activity.viewModel.page() - 1, false);
                        }
                        return;
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        value.reloadAfterError();
    }
}
