/*
 * Runs one of several editor view-model actions, chosen by its type code, as a Runnable for
 * posting to a handler. Codes 1, 2, 3, 5 and 6 store an error code and notify observers, each
 * guarded so a closing or closed view model is left alone. Code 0 persists and code 4 closes the
 * document.
 */
package unnamed;

import net.telrario.officereader.viewmodels.OfficeEditorViewModel;

public final class OfficeEditorTask implements Runnable {
    public final byte type;
    public final OfficeEditorViewModel viewModel;

    public OfficeEditorTask(OfficeEditorViewModel viewModel, byte type) {
        this.type = type;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        byte b = this.type;
        OfficeEditorViewModel viewModel = this.viewModel;
        switch (b) {
            case 0:
                viewModel.persist();
                return;
            case 1:
                // Code 1 is also skipped when the document is read-only in memory.
                if (!viewModel.isClosing() && !viewModel.memoryReadOnly) {
                    viewModel.pending = false;
                    viewModel.error = 1;
                    viewModel.notifyUpdate();
                }
                return;
            case 2:
                if (!viewModel.closed) {
                    viewModel.saving = false;
                    viewModel.error = 2;
                    viewModel.notifyUpdate();
                }
                return;
            case 3:
                if (!viewModel.closed) {
                    viewModel.authorizingOriginal = false;
                    // Type 3 stores error 4, so type codes and error codes do not line up one to
                    // one.
                    viewModel.error = 4;
                    viewModel.notifyUpdate();
                }
                return;
            case 5:
                if (!viewModel.isClosing()) {
                    viewModel.error = 5;
                    viewModel.notifyUpdate();
                }
                return;
            case 4:
                viewModel.closeDocument();
                return;
            case 6:
                if (!viewModel.isClosing()) {
                    viewModel.error = 1;
                    viewModel.notifyUpdate();
                }
                return;
            default:
                // Any unlisted code, such as 7, does not close directly. It posts a fresh code-4
                // task to mainHandler, so closing runs later on that handler's thread.
                viewModel.mainHandler.post(new OfficeEditorTask(viewModel, (byte) 4));
                return;
        }
    }
}
