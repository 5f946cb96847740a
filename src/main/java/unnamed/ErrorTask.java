/* Draft and load steps of the CSV/TSV editor's view model, by kind: 0 writes the latest draft on the draft worker,
   2 writes the last draft when the model is cleared, 3 is the delayed draft trigger after an edit, 4 reports a failed load. */
package unnamed;

import net.telrario.officereader.viewmodels.XsvEditorViewModel;

public final class ErrorTask implements Runnable {
    public final XsvEditorViewModel viewModel;
    public final byte kind;

    public ErrorTask(XsvEditorViewModel viewModel, byte kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public void run() {
        XsvEditorViewModel model = viewModel;
        switch (kind) {
            case 0:
            case 2: {
                // The flag is cleared before the snapshot is taken, so a request made meanwhile
                // queues another write instead of being lost.
                model.draftScheduled.set(false);
                DraftSnapshot snapshot = model.pendingDraft.getAndSet(null);
                if (snapshot != null) XsvEditorViewModel.writeDraft(snapshot);
                return;
            }
            case 3:
                model.persistDraft();
                return;
            default:
                if (model.cleared) return;
                model.errorCode = XsvEditorViewModel.ERROR_LOAD;
                model.ready = false;
                model.notifyChanged();
        }
    }
}
