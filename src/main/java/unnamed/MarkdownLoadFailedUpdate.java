package unnamed;

import net.telrario.officereader.viewmodels.MarkdownEditorViewModel;

// The Markdown editor's draft tasks: kind 2 (posted on the main thread) stages the current text as a
// draft; any other kind runs on the draft executor and writes the newest staged draft.
public final class MarkdownLoadFailedUpdate implements Runnable {
    public final MarkdownEditorViewModel model;
    public final byte kind;

    public MarkdownLoadFailedUpdate(MarkdownEditorViewModel model, byte kind) {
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
        MarkdownDraftWrite snapshot = (MarkdownDraftWrite) model.pendingDraft.getAndSet(null);
        if (snapshot != null) MarkdownEditorViewModel.writeDraft(snapshot);
    }
}
