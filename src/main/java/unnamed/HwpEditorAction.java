/* Main-thread step after an HWP document failed to load: reports the load error to the view model. */
package unnamed;

import net.telrario.officereader.viewmodels.HwpEditorViewModel;

public final class HwpEditorAction implements Runnable {
    public final byte kind;
    public final HwpEditorViewModel model;

    public HwpEditorAction(HwpEditorViewModel model, byte kind) {
        this.kind = kind;
        this.model = model;
    }

    @Override
    public final void run() {
        if (model.cleared) return;
        model.error = (byte) HwpEditorViewModel.ERROR_LOAD;
        model.notifyRevision();
    }
}
