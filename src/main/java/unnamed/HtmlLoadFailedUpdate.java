package unnamed;

import net.telrario.officereader.viewmodels.HtmlEditorViewModel;

// The HTML editor's draft tasks: kind 5 (posted on the main thread) stages the current text as a
// draft; any other kind runs on the draft executor and writes the newest staged draft.
public final class HtmlLoadFailedUpdate implements Runnable {
    public final HtmlEditorViewModel model;
    public final byte kind;

    public HtmlLoadFailedUpdate(HtmlEditorViewModel model, byte kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            model.persistDraft();
            return;
        }
        model.draftWriteScheduled.set(false);
        DraftSnapshot snapshot = model.pendingDraft.getAndSet(null);
        if (snapshot != null) HtmlEditorViewModel.writeDraft(snapshot);
    }
}
