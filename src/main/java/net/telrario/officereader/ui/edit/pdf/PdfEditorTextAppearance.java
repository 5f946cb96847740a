package net.telrario.officereader.ui.edit.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/** Lays out the text of a text mark in points, and draws it into the bitmap that is stamped on the saved page. */
public final class PdfEditorTextAppearance {
    /** Pixels per point of the stamped bitmap (144 dpi). */
    private static final float SCALE = 2f;
    /** Padding around the text, in points. */
    private static final float PADDING = 2f;

    private PdfEditorTextAppearance() {
    }

    public static StaticLayout createLayout(String text, float fontSizePoints, int color, int widthPoints) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSizePoints);
        paint.setColor(color);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, widthPoints))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(false)
                .build();
    }

    /** The mark's box on a page of the given size in points, with its text, as an ARGB_8888 bitmap. */
    public static Bitmap render(PdfEditorMark mark, int pageWidthPoints, int pageHeightPoints) {
        float[] box = mark.getPoints();
        float width = (box[2] - box[0]) * pageWidthPoints;
        float height = (box[3] - box[1]) * pageHeightPoints;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * SCALE)), Math.max(1, Math.round(height * SCALE)),
                Bitmap.Config.ARGB_8888);
        StaticLayout layout = createLayout(mark.getText(), mark.getFontSizePoints(), mark.getColor(),
                Math.max(1, (int) Math.floor(width - 2 * PADDING)));
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(SCALE, SCALE);
        canvas.translate(PADDING, PADDING);
        layout.draw(canvas);
        return bitmap;
    }
}
