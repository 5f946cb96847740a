/* Main-thread step after an HTML document failed to load: reports the load error to the view model. */
package unnamed;

import net.telrario.officereader.viewmodels.HtmlEditorViewModel;

public final class HtmlErrorTask implements Runnable {
    public final byte kind;
    public final HtmlEditorViewModel viewModel;

    public HtmlErrorTask(HtmlEditorViewModel viewModel, byte kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        if (viewModel.cleared) return;
        viewModel.error = (byte) HtmlEditorViewModel.ERROR_LOAD;
        viewModel.notifyRevision();
    }
}
