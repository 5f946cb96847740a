package unnamed;

import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

/** A colour swatch of the PDF editor: the colour of the current tool from now on. */
public final class ColorClickListener implements Runnable {
    public final EditPdfActivity activity;
    public final int color;
    public final byte kind;

    public ColorClickListener(EditPdfActivity activity, int color, byte kind) {
        this.activity = activity;
        this.color = color;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.selectedColor = color;
        if (activity.selectedTool >= 0) activity.toolColors[activity.selectedTool] = color;
        activity.updateControls();
    }
}
