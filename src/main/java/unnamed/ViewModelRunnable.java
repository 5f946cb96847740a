package unnamed;

import net.telrario.officereader.viewmodels.HtmlEditorViewModel;

/** After the HTML editor flushed its page edits on pause (kind 0): the draft is written. */
public final class ViewModelRunnable implements Runnable {
    public final HtmlEditorViewModel viewModel;
    public final byte kind;

    public ViewModelRunnable(HtmlEditorViewModel viewModel, byte kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public void run() {
        viewModel.persistDraft();
    }
}
