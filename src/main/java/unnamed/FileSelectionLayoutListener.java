package unnamed;

import android.view.View;

import net.telrario.officereader.ui.selection.FileSelectionController;

public final class FileSelectionLayoutListener implements View.OnLayoutChangeListener {
    public final byte field$allocation;

    public final FileSelectionController this$0;

    public FileSelectionLayoutListener(FileSelectionController controller, byte allocation) {
        super();
        this.field$allocation = allocation;
        this.this$0 = controller;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any layout change refreshes the controller, whatever the bounds. Both branches are the
        // same, so the allocation value has no effect.
        switch (field$allocation) {
            case 0: {
                this$0.updateTabletPanel();
                break;
            }
            default:
                this$0.updateTabletPanel();
                break;
        }
    }
}
