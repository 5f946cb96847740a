/* Main-thread step after a code document failed to load: reports the load error to the view model. */
package unnamed;

import net.telrario.officereader.viewmodels.CodeEditorViewModel;

public final class CodeErrorTask implements Runnable {
    public final byte kind;
    public final CodeEditorViewModel viewModel;

    public CodeErrorTask(CodeEditorViewModel viewModel, byte kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        if (viewModel.cleared) return;
        viewModel.error = (byte) CodeEditorViewModel.ERROR_LOAD;
        viewModel.publishState();
    }
}
