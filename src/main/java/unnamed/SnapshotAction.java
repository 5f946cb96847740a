package unnamed;

import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;

// Run once the large-text editor has a fresh snapshot of the page: moves to another section (an
// adjacent move from the previous section keeps the cursor at the end).
public final class SnapshotAction implements Runnable {
    public final EditLargeTextActivity activity;
    public final int page;
    public final boolean adjacent;
    public final byte kind;

    public SnapshotAction(EditLargeTextActivity activity, int page, boolean adjacent, byte kind) {
        this.activity = activity;
        this.page = page;
        this.adjacent = adjacent;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.viewModel.navigate(page, adjacent);
    }
}
