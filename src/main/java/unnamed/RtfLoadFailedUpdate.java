package unnamed;

import net.telrario.officereader.viewmodels.RtfEditorViewModel;

// The RTF editor's draft tasks: kind 4 (posted on the main thread) stages the current text as a
// draft; any other kind runs on the draft executor and writes the newest staged draft.
public final class RtfLoadFailedUpdate implements Runnable {
    public final RtfEditorViewModel model;
    public final byte kind;

    public RtfLoadFailedUpdate(RtfEditorViewModel model, byte kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 4) {
            model.persistDraft();
            return;
        }
        model.draftQueued.set(false);
        DraftSnapshot snapshot = (DraftSnapshot) model.pendingDraft.getAndSet(null);
        if (snapshot != null) RtfEditorViewModel.writeDraft(snapshot);
    }
}
