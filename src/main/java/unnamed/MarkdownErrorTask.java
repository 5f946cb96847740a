/* Main-thread step after a Markdown document failed to load: reports the load error to the view model. */
package unnamed;

import net.telrario.officereader.viewmodels.MarkdownEditorViewModel;

public final class MarkdownErrorTask implements Runnable {
    public final byte kind;
    public final MarkdownEditorViewModel viewModel;

    public MarkdownErrorTask(MarkdownEditorViewModel viewModel, byte kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        if (viewModel.cleared) return;
        viewModel.errorCode = (byte) MarkdownEditorViewModel.ERROR_LOAD;
        viewModel.publishState();
    }
}
