/*
 * Receives calls from a web page's JavaScript, which arrive off the UI thread, and reposts each
 * one as a task on the editing activity's handler. Activity work therefore runs on the handler's
 * thread. The activity is held only weakly, and once it has been collected, incoming calls are
 * silently dropped.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;

public final class EditorJsBridge {

    /**
     * Held weakly so that the bridge does not keep a finished activity alive.
     */
    public final WeakReference activityRef;

    public boolean dirty;

    public int cursor;

    /**
     * Constructs the bridge.
     *
     * @param activity the activity receiving callbacks; held weakly
     */
    public EditorJsBridge(EditMdActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public final void postToActivity(Consumer runnable) {
        EditMdActivity activity = (EditMdActivity) this.activityRef.get();
        if (activity == null) {
            return;
        }
        // The task carries both the activity and the consumer to the activity's handler.
        activity.handler.post(new UiResultTask(activity, runnable, (byte) 3));
    }

    @JavascriptInterface
    public void onEdit(int generation, int nextRev, String newText, int cursor) {
        // The new text, cursor and revision numbers travel with the action, so the activity
        // applies them on its own thread.
        this.postToActivity(new EditAction(this, cursor, generation, nextRev, newText));
    }

    @JavascriptInterface
    public void onEditRejected() {
        // The page refused the edit; the user is told it did not apply.
        this.postToActivity(activity -> ToastHelper.showMessage((EditMdActivity) activity, R.string.md_edit_rich_error));
    }

    @JavascriptInterface
    public void onUiState(int bits, int selStart, boolean dirty) {
        this.postToActivity(new UiStateAction(bits, selStart, dirty));
    }

    @JavascriptInterface
    public void onDirty() {
    }

    @JavascriptInterface
    public void onSelection(int start,
                            int end) {
        this.postToActivity(new SelectionAction(start, end));
    }

    @JavascriptInterface
    public void onSaveRequested(int nextRev) {
        // Save and close requests share one action type, told apart only by the final argument, 0
        // or 1.
        this.postToActivity(new RequestAction(this, nextRev, (byte) 0));
    }

    @JavascriptInterface
    public void onCloseRequested(int nextRev) {
        this.postToActivity(new RequestAction(this, nextRev, (byte) 1));
    }
}
