package unnamed;

import net.telrario.officereader.viewmodels.CodeEditorViewModel;

// The code editor's draft tasks: kind 2 (posted on the main thread) stages the current text as a
// draft; any other kind runs on the draft executor and writes the newest staged draft.
public final class LoadFailedUpdate implements Runnable {
    public final CodeEditorViewModel model;
    public final byte kind;

    public LoadFailedUpdate(CodeEditorViewModel model, byte kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            model.persistDraft();
            return;
        }
        model.draftScheduled.set(false);
        DraftSnapshot snapshot = model.pendingDraft.getAndSet(null);
        if (snapshot != null) CodeEditorViewModel.writeDraft(snapshot);
    }
}
