/* The Markdown editor page's selection, kept by the view model so it survives recreation. */
package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.edit.EditMdActivity;

public final class SelectionAction implements Consumer {
    public final int start;
    public final int end;

    public SelectionAction(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final void accept(Object target) {
        EditMdActivity activity = (EditMdActivity) target;
        if (activity.destroyed || activity.viewModel == null || !activity.viewModel.isReady()) return;
        activity.viewModel.updateSelection(Math.min(start, end), Math.max(start, end));
    }
}
