/*
 * Runnable that moves an editor view model to a pending mode unless the user canceled. Mode 0
 * requests pending mode 1; any other mode clears loading and requests pending mode 2, then applies
 * it.
 */
package unnamed;

import net.telrario.officereader.viewmodels.HwpEditorViewModel;

public final class ViewModelTask implements Runnable {

    public final byte mode; // 0, or any other value
    public final HwpEditorViewModel viewModel;

    public ViewModelTask(HwpEditorViewModel viewModel, byte mode) {
        this.mode = mode;
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                if (!viewModel.userCanceled) {
                    viewModel.pendingMode = 1;
                    viewModel.applyPendingMode();
                }
                break;
            }
            default: {
                if (!viewModel.userCanceled) {
                    // Loading is cleared only on this path, before the new mode is applied.
                    viewModel.loading = false;
                    viewModel.pendingMode = 2;
                    viewModel.applyPendingMode();
                }
                break;
            }
        }
    }
}
