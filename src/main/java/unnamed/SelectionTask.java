/* Applies a cell selection reported by the ODS page on the main thread: stores it and refreshes the cell preview. */
package unnamed;

import net.telrario.officereader.ods.OdsDocument;
import net.telrario.officereader.ui.activities.ViewOdsActivity;

public final class SelectionTask implements Runnable {
    public final OdsJsBridge bridge;
    public final OdsDocument document;
    public final boolean clear;
    public final int sheet, row, column;

    public SelectionTask(OdsJsBridge bridge, OdsDocument document, boolean clear, int sheet, int row, int column) {
        this.bridge = bridge;
        this.document = document;
        this.clear = clear;
        this.sheet = sheet;
        this.row = row;
        this.column = column;
    }

    @Override
    public void run() {
        ViewOdsActivity activity = bridge.activity;
        // A selection made in a document that has since been replaced is dropped.
        if (!activity.isActive() || activity.document != document) return;
        activity.selectedCell = clear ? null : new IntTriple(sheet, row, column);
        activity.updateCellPreview();
    }
}
