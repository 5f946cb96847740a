// A small drawn comic page for the reading-settings preview: a page with panels in one of two layouts,
// light or dark, outlined in the accent colour when it is the page read first.
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class ComicPageSampleView extends View {
    public boolean alternate;
    public boolean highlighted;
    public boolean darkMode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ComicPageSampleView(Context context) {
        super(context);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) return;
        float density = getResources().getDisplayMetrics().density;
        float inset = 4f * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(darkMode ? 0xFF1C1B1F : 0xFFFFFFFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, 3f * density, 3f * density, paint);
        // Panels: a wide top panel over two side by side, or two side by side over a wide one.
        paint.setColor(darkMode ? 0xFF49454F : 0xFFCAC4D0);
        float gap = 2f * density;
        float split = alternate ? h * 0.6f : h * 0.4f;
        float mid = w / 2f;
        if (alternate) {
            drawPanel(canvas, inset, inset, mid - gap / 2, split - gap / 2);
            drawPanel(canvas, mid + gap / 2, inset, w - inset, split - gap / 2);
            drawPanel(canvas, inset, split + gap / 2, w - inset, h - inset);
        } else {
            drawPanel(canvas, inset, inset, w - inset, split - gap / 2);
            drawPanel(canvas, inset, split + gap / 2, mid - gap / 2, h - inset);
            drawPanel(canvas, mid + gap / 2, split + gap / 2, w - inset, h - inset);
        }
        if (highlighted) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f * density);
            paint.setColor(0xFF6750A4);
            rect.set(density, density, w - density, h - density);
            canvas.drawRoundRect(rect, 3f * density, 3f * density, paint);
        }
    }

    private void drawPanel(Canvas canvas, float left, float top, float right, float bottom) {
        rect.set(left, top, right, bottom);
        canvas.drawRect(rect, paint);
    }
}
