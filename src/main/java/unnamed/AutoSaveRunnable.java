package unnamed;

import net.telrario.officereader.viewmodels.IpynbEditorViewModel;

// The notebook editor's draft tasks: kind 0 (posted on the main thread) stages the current text as
// a draft; any other kind runs on the save executor and writes the newest staged draft.
public final class AutoSaveRunnable implements Runnable {
    public final IpynbEditorViewModel model;
    public final byte kind;

    public AutoSaveRunnable(IpynbEditorViewModel model, byte kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            model.persistDraft();
            return;
        }
        model.draftScheduled.set(false);
        DocumentHandle snapshot = (DocumentHandle) model.pendingSnapshot.getAndSet(null);
        if (snapshot != null) IpynbEditorViewModel.writeDraft(snapshot);
    }
}
