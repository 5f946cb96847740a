package unnamed;

import com.github.barteksc.pdfviewer.PDFView;

import net.telrario.officereader.ui.activities.ViewPdfActivity;

/** Hides the PDF selection toolbar while a selection handle is dragged and shows it again after. */
public final class SelectionDraggingListener implements PDFView.OnSelectionDraggingListener {
    public final byte kind;
    public final ViewPdfActivity activity;

    public SelectionDraggingListener(byte kind, ViewPdfActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onSelectionDragging(boolean dragging) {
        activity.setSelectionToolbarVisible(!dragging && activity.viewBinding.pdfView.hasSelection);
    }
}
