package unnamed;

import android.view.View;

import net.telrario.officereader.ui.selection.FileSelectionController;

public final class FileSelectionLayoutListener implements View.OnLayoutChangeListener {
    public final byte kind;

    public final FileSelectionController controller;

    public FileSelectionLayoutListener(FileSelectionController controller, byte kind) {
        super();
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any layout change refreshes the controller, whatever the bounds. Both branches are the
        // same, so the kind value has no effect.
        switch (kind) {
            case 0: {
                controller.updateTabletPanel();
                break;
            }
            default:
                controller.updateTabletPanel();
                break;
        }
    }
}
