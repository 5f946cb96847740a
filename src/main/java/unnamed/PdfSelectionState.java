package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

/** Draws the two handles of the PDF text selection over its parent PDFView. */
public final class PdfSelectionState extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF start = new RectF();
    private final RectF end = new RectF();

    public PdfSelectionState(Context context) {
        super(context);
        paint.setColor(0xFF3F7FFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!(getParent() instanceof PDFView) || !((PDFView) getParent()).getSelectionBounds(start, end)) return;
        float radius = 8 * getResources().getDisplayMetrics().density;
        canvas.drawCircle(start.left, start.bottom + radius, radius, paint);
        canvas.drawCircle(end.right, end.bottom + radius, radius, paint);
    }
}
