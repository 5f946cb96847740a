/* The Markdown editor page asks, once its edits up to nextRev are sent, to save (kind 0) or to close (kind 1). */
package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.edit.EditMdActivity;

public final class RequestAction implements Consumer {
    public final EditorJsBridge bridge;
    public final int nextRev;
    public final byte kind;

    public RequestAction(EditorJsBridge bridge, int nextRev, byte kind) {
        this.bridge = bridge;
        this.nextRev = nextRev;
        this.kind = kind;
    }

    @Override
    public final void accept(Object target) {
        EditMdActivity activity = (EditMdActivity) target;
        if (activity.destroyed || activity.viewModel == null || !activity.viewModel.isReady()) return;
        if (kind == 0) activity.saveDocument();
        else activity.confirmExit();
    }
}
