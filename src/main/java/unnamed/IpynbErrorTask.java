/* Main-thread step after a notebook failed to load: reports the load error to the view model. */
package unnamed;

import net.telrario.officereader.viewmodels.IpynbEditorViewModel;

public final class IpynbErrorTask implements Runnable {
    public final byte kind;
    public final IpynbEditorViewModel viewModel;

    public IpynbErrorTask(IpynbEditorViewModel viewModel, byte kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        if (viewModel.cleared) return;
        viewModel.error = (byte) IpynbEditorViewModel.ERROR_LOAD;
        viewModel.notifyUpdate();
    }
}
