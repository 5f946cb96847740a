package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.ui.selection.FileSelectionController;
import net.telrario.officereader.ui.selection.SelectedFile;

// Removes a file from the selection when its row is removed in the tablet review panel.
public final class ControllerSupplier implements Consumer {
    public final FileSelectionController controller;
    public final byte kind;

    public ControllerSupplier(FileSelectionController controller, byte kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void accept(Object item) {
        SelectedFile file = (SelectedFile) item;
        if (controller.isSelected(controller.activeDelegate, file)) {
            controller.toggle(controller.activeDelegate, file);
        }
    }
}
