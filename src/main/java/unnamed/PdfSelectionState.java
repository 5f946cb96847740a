package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

/** Draws the two handles of the PDF text selection over its parent PDFView. */
public final class PdfSelectionState extends View {
    public PdfSelectionState(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!(getParent() instanceof PDFView) || !((PDFView) getParent()).hasSelection) return;
        ((PDFView) getParent()).handleLeft.draw(canvas);
        ((PDFView) getParent()).handleRight.draw(canvas);
    }
}
