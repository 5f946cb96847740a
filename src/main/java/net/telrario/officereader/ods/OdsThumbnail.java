/*
 * Renders a preview of the first sheet's top-left 5 columns by 9 rows as a grid on an RGB_565
 * bitmap no wider than 320. All drawing uses a 320 by 256 logical space that is scaled to the
 * bitmap. Cancellation is polled before loading, after loading, before each row and at the end.
 * Whenever it fires, the bitmap is recycled and null is returned. Cell text is shortened,
 * ellipsized and clipped so that it stays inside its cell.
 */
package net.telrario.officereader.ods;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import unnamed.ExceptionFactory;

/** Small Android Canvas grid thumbnail for the first OpenDocument sheet. */
public final class OdsThumbnail {
    /** Renders the top-left cells of the first sheet as a grid, or returns null when cancelled. */
    public static Bitmap render(File file, int maxDimension, BooleanSupplier cancelled)
            throws IOException {
        // A non-positive size or an early cancellation returns null without reading the file.
        if (maxDimension <= 0 || isCancelled(cancelled)) {
            return null;
        }
        // The loader's supplier returns true to keep going, so it gets the negation.
        OdsDocument.Sheet sheet = OdsDocument.load(file,
                cancelled == null ? null : () -> !cancelled.getAsBoolean(), true).sheets.get(0);
        if (isCancelled(cancelled)) {
            return null;
        }
        int width = Math.min(maxDimension, 320);
        int height = ExceptionFactory.heightFor(width, 0.8f, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFFFFFFFF);
            // For example, a maxDimension of 160 gives a width of 160 and a horizontal scale of
            // 0.5, so the coordinates below stay fixed.
            canvas.scale(width / 320f, height / 256f);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            TextPaint text = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xffe4efe8);
            // The first rectangle is the column-label band, and the second is the row-number strip
            // from x 12 to 37.
            canvas.drawRect(12, 13, 308, 38, paint);
            canvas.drawRect(12, 38, 37, 243, paint);
            paint.setColor(0xffccdcd3);
            paint.setStrokeWidth(1);
            canvas.drawLine(12, 13, 308, 13, paint);
            canvas.drawLine(12, 13, 12, 243, paint);
            // Six vertical rules 54.2 apart run from x 37 to x 308, bounding five columns.
            for (int i = 0; i <= 5; i++) {
                float edge = 37 + i * 54.2f;
                canvas.drawLine(edge, 13, edge, 243, paint);
            }
            // Ten horizontal rules about 22.78 apart run from y 38 to about 243, bounding nine
            // rows.
            for (int i = 0; i <= 9; i++) {
                float edge = 38 + i * 22.777779f;
                canvas.drawLine(12, edge, 308, edge, paint);
            }
            text.setColor(0xff32694e);
            text.setTextSize(13);
            text.setFakeBoldText(true);
            text.setTextAlign(Paint.Align.CENTER);
            for (int column = 0; column < 5; column++) {
                float centreX = 37 + (column + 0.5f) * 54.2f;
                canvas.drawText(OdsSheetPdf.columnName(column), centreX, baselineOf(text, 13f, 25f), text);
            }
            for (int row = 0; row < 9; row++) {
                float centreY = 38 + row * 22.777779f;
                // 24.5 is the horizontal midpoint of the row-number strip.
                canvas.drawText(Integer.toString(row + 1), 24.5f, baselineOf(text, centreY, 22.777779f), text);
            }
            text.setColor(0xff213a2d);
            text.setFakeBoldText(false);
            text.setTextAlign(Paint.Align.LEFT);
            for (int row = 0; row < 9; row++) {
                if (isCancelled(cancelled)) {
                    bitmap.recycle();
                    return null;
                }
                float top = 38 + row * 22.777779f;
                for (int column = 0; column < 5; column++) {
                    String value = sheet.cellAt(row, column);
                    if (value.isEmpty()) {
                        continue;
                    }
                    float left = 37 + column * 54.2f;
                    int limit = value.length();
                    // Values over 96 chars are cut to at most 64 code points before ellipsizing.
                    // Cutting by code point avoids splitting a surrogate pair and limits the text
                    // being measured.
                    if (limit > 96) {
                        limit = value.offsetByCodePoints(0, Math.min(64,
                                value.codePointCount(0, value.length())));
                    }
                    // A width of 45.2 is the 54.2 cell width minus the 5-point left inset and a
                    // 4-point right margin.
                    CharSequence label = TextUtils.ellipsize(value.substring(0, limit)
                            .replace('\n', ' ').replace('\r', ' ').replace('\t', ' '),
                            text, 45.2f, TextUtils.TruncateAt.END);
                    int saved = canvas.save();
                    // The clip sits 1 unit inside the grid lines so that text never paints over
                    // them.
                    canvas.clipRect(left + 1, top + 1, left + 54.2f - 1, top + 22.777779f - 1);
                    canvas.drawText(label.toString(), left + 5, baselineOf(text, top, 22.777779f), text);
                    canvas.restoreToCount(saved);
                }
            }
            if (!isCancelled(cancelled)) {
                return bitmap;
            }
        } catch (Throwable error) {
            // Any error recycles the bitmap before rethrowing, so a partially drawn bitmap is
            // never leaked.
            bitmap.recycle();
            throw error;
        }
        // This is reached only when cancellation is detected at the final check.
        bitmap.recycle();
        return null;
    }

    /** Returns the baseline that vertically centres text of ``paint`` in a band. */
    public static float baselineOf(TextPaint paint, float top, float height) {
        // Ascent is negative, so the text's full height is subtracted from the band. For example,
        // with ascent -12, descent 3 and a band from 0 to 22, the baseline is 15.5 and the glyphs
        // span 3.5 to 18.5.
        return top + (height - paint.ascent() - paint.descent()) / 2f;
    }

    /** True when this thread is interrupted or the caller's supplier returns true. */
    public static boolean isCancelled(BooleanSupplier cancelled) {
        // A null supplier never cancels. A supplier returning true means stop.
        return Thread.currentThread().isInterrupted() || cancelled != null && cancelled.getAsBoolean();
    }
}
