/* Main-thread step after an RTF document failed to load: reports the load error to the view model. */
package unnamed;

import net.telrario.officereader.viewmodels.RtfEditorViewModel;

public final class RtfErrorTask implements Runnable {
    public final byte kind;
    public final RtfEditorViewModel viewModel;

    public RtfErrorTask(RtfEditorViewModel viewModel, byte kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        if (viewModel.closed) return;
        viewModel.error = (byte) RtfEditorViewModel.ERROR_LOAD;
        viewModel.notifyChanged();
    }
}
