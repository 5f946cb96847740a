/*
 * Turns one media item into PNG bytes for a preview, trying three paths in order: a gradient fill
 * rasterised pixel by pixel, a cached chart drawn by a native chart renderer or by a plain
 * fallback pie, bar or line chart, and otherwise a stored raster image decoded with sampling. Each
 * path checks pixel count, side limits and free heap before allocating a bitmap, returns null
 * rather than throwing when a limit or a thread interrupt stops it, and recycles its bitmap in a
 * finally block. Results are wrapped in Preview, whose bytes can be reopened as a new stream on
 * each call.
 */
package net.telrario.officereader.ui.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import net.telrario.office.common.picture.RasterDecodePolicy;
import net.telrario.office.thirdpart.achartengine.chart.AbstractChart;
import net.telrario.office.util.DocumentReadMemoryGuard;
import net.telrario.officereader.services.officeedit.OfficeEditorCachedChart;
import net.telrario.officereader.services.officeedit.OfficeEditorGradientPaint;
import net.telrario.officereader.services.officeedit.OfficeEditorImageSupport;

public final class OfficeEditorImagePreview {
    /**
     * Upper bound on width times height for any bitmap built here, whichever path is taken.
     */
    private static final int MAX_PIXELS = 2_000_000;
    /**
     * Gradient rasterisation holds this monitor for its whole run, so at most one gradient preview
     * is drawn at a time.
     */
    public static final Object lock = new Object();
    public static final class Preview { public final byte[] data; public Preview(byte[] data) { this.data = data; } public InputStream openStream() { return new ByteArrayInputStream(data); } public int size() { return data.length; } }

    /**
     * The width is clamped to at least 1 so a very narrow slot still yields a string with an
     * ellipsis.
     */
    public static String ellipsize(String value, TextPaint paint, float width) {
        return TextUtils.ellipsize(value, paint, Math.max(1f, width), TextUtils.TruncateAt.END).toString();
    }

    /**
     * PNG is lossless, so the quality argument has no effect; a failed compress yields null
     * instead of an empty Preview.
     */
    public static Preview encodePng(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        return bitmap.compress(Bitmap.CompressFormat.PNG, 100, output) ? new Preview(output.toByteArray()) : null;
    }

    public static Preview decode(OfficeEditorImageSupport.Media media) throws IOException {
        if (media == null) return null;
        if (media.gradientPaint() != null) {
            OfficeEditorGradientPaint paint = media.gradientPaint();
            synchronized (lock) {
                int width = paint.pixelWidth();
                int height = paint.pixelHeight();
                // Gradients are limited to 512 pixels a side and need free heap of the reserve
                // plus 12 bytes per pixel; a 512x512 gradient needs 3,145,728 bytes beyond the
                // reserve.
                if (Thread.currentThread().isInterrupted() || width <= 0 || height <= 0 || width > 512 || height > 512 || (long) width * height > MAX_PIXELS || DocumentReadMemoryGuard.availableHeapBytes() < DocumentReadMemoryGuard.defaultReserveBytes() + (long) width * height * 12) return null;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Each pixel samples the gradient at its centre scaled into the paint's own size:
                // with 4 columns over a paint 100 wide, column 0 samples x 12.5. One row buffer is
                // reused and copied per row, and an interrupt is checked between rows.
                try { int[] pixels = new int[width]; for (int y = 0; y < height; y++) { if (Thread.currentThread().isInterrupted()) return null; double sy = (y + 0.5d) * paint.height() / height; for (int x = 0; x < width; x++) pixels[x] = paint.argbAt((x + 0.5d) * paint.width() / width, sy); bitmap.setPixels(pixels, 0, width, 0, y, width, 1); } return encodePng(bitmap); } finally { bitmap.recycle(); }
            }
        }
        if (media.cachedChart() != null) {
            int width = media.width();
            int height = media.height();
            // Charts may reach 4096 pixels a side, but the 2,000,000 pixel cap and the same
            // 12-bytes-per-pixel heap check still apply.
            if (Thread.currentThread().isInterrupted() || width <= 0 || height <= 0 || (long) width * height > MAX_PIXELS || width > 4096 || height > 4096 || DocumentReadMemoryGuard.availableHeapBytes() < DocumentReadMemoryGuard.defaultReserveBytes() + (long) width * height * 12) return null;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            try {
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                AbstractChart nativeChart = media.newNativeChartRenderer();
                // The native renderer takes priority and fills the whole bitmap; a draw finished
                // after an interrupt is discarded.
                if (nativeChart != null) { nativeChart.drawWithZoom(canvas, null, 0, 0, width, height, media.chartZoom(), paint); return Thread.currentThread().isInterrupted() ? null : encodePng(bitmap); }
                // When the chart requires the native renderer and none is available, no fallback
                // is drawn.
                if (media.requiresNativeChartRenderer()) return null;
                // The fallback chart is laid out on a 960x560 virtual canvas.
                canvas.drawColor(0xffffffff); canvas.scale(width / 960f, height / 560f);
                OfficeEditorCachedChart chart = media.cachedChart();
                TextPaint text = new TextPaint(Paint.ANTI_ALIAS_FLAG); text.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL)); text.setTextSize(18); text.setColor(0xff444444);
                // Palette used, by index modulo its length, whenever a slice or series has no
                // colour of its own; the alpha byte is added when painting.
                int[] colours = {0x4472c4, 0xed7d31, 0x70ad47, 0xa5a5a5, 0xffc000, 0x5b9bd5};
                if (chart.kind() == OfficeEditorCachedChart.Kind.PIE) {
                    double total = 0;
                    // Pie slices come only from the first series; the total is its sum over all
                    // categories.
                    for (int category = 0; category < chart.categories().size(); category++) total += chart.series().get(0).value(category);
                    // Canvas angles start at three o'clock, so subtracting 90 measures the first
                    // slice angle from twelve o'clock.
                    float angle = chart.firstSliceAngle() - 90;
                    RectF box = new RectF(42, 62, 478, 498);
                    for (int category = 0; category < chart.categories().size(); category++) {
                        if (Thread.currentThread().isInterrupted()) return null;
                        paint.setColor(0xff000000 | colours[category % colours.length]);
                        // Each slice sweeps its share of 360 degrees: values 1, 1 and 2 give 90,
                        // 90 and 180.
                        float sweep = (float) (chart.series().get(0).value(category) / total * 360);
                        // The pie occupies the left box while legend rows start at y 55, 28 units
                        // apart, each with a colour square and a label cut to 376 units.
                        canvas.drawArc(box, angle, sweep, true, paint); float y = 55 + category * 28;
                        canvas.drawRect(530, y - 12, 544, y + 2, paint); canvas.drawText(ellipsize(chart.categories().get(category), text, 376), 554, y + 1, text); angle += sweep;
                    }
                    return encodePng(bitmap);
                }
                // The legend uses up to four columns, each 912 divided by that count wide; three
                // series get three columns of 304.
                int legendColumns = Math.min(4, chart.series().size());
                for (int i = 0; i < chart.series().size(); i++) {
                    float x = 24 + (i % legendColumns) * 912f / legendColumns, y = 27 + (i / legendColumns) * 27;
                    // A negative series colour means none is set, so the palette entry is used
                    // instead.
                    int color = chart.series().get(i).color(); if (color < 0) color = colours[i % colours.length];
                    paint.setColor(0xff000000 | color); canvas.drawRect(x, y - 12, x + 14, y + 2, paint);
                    // An unnamed series is labelled by its one-based position.
                    String name = chart.series().get(i).name(); if (name.isEmpty()) name = Integer.toString(i + 1);
                    canvas.drawText(ellipsize(name, text, 912f / legendColumns - 34), x + 22, y + 1, text);
                }
                // The plot starts below the legend rows: five series in four columns make two
                // rows, so top is 48 + 54 = 102. Horizontal charts reserve a wider left margin for
                // category labels.
                float top = 48 + (float) Math.ceil(chart.series().size() / (double) legendColumns) * 27, left = chart.horizontal() ? 164 : 96;
                double minimum = chart.minimum(), range = chart.maximum() - minimum; paint.setStrokeWidth(1);
                for (int i = 0; i <= 5; i++) {
                    // Six grid lines divide the value range into fifths, labelled with three
                    // significant digits in the root locale so the decimal separator is a dot.
                    String label = String.format(Locale.ROOT, "%.3g", i / 5.0 * range + minimum); paint.setColor(0xffe5e5e5);
                    // Horizontal charts put value grid lines across the x axis with labels at y
                    // 518; vertical charts stack them upward from the baseline at 490.
                    if (chart.horizontal()) { float x = left + (928 - left) * i / 5f; canvas.drawLine(x, top, x, 490, paint); canvas.drawText(label, x - text.measureText(label) / 2, 518, text); }
                    else { float y = 490 - (490 - top) * i / 5f; canvas.drawLine(left, y, 928, y, paint); canvas.drawText(label, left - 12 - text.measureText(label), y + 6, text); }
                }
                int categories = chart.categories().size(), groups = chart.series().size();
                // Each category gets an equal band of the plot length, and the series share 76% of
                // it; with left 96, four categories and two series, the band is 208 and each bar
                // slot 79.04.
                float category = (chart.horizontal() ? 490 - top : 928 - left) / categories, bar = category * .76f / groups;
                for (int categoryIndex = 0; categoryIndex < categories; categoryIndex++) {
                    if (Thread.currentThread().isInterrupted()) { return null; }
                    for (int series = 0; series < groups; series++) {
                        // fraction places a value within the axis range from 0 to 1, and zero
                        // places the value 0 there, so bars grow from the zero line and negative
                        // values extend the other way.
                        OfficeEditorCachedChart.Series entry = chart.series().get(series); double fraction = (entry.value(categoryIndex) - minimum) / range; double zero = -minimum / range;
                        int color = entry.color(); if (color < 0) color = colours[series % colours.length]; paint.setColor(0xff000000 | color);
                        // Line charts mark each category centre with a dot and join it to the
                        // previous category's point with a 3-unit stroke.
                        if (chart.kind() == OfficeEditorCachedChart.Kind.LINE) {
                            float x = left + categoryIndex * category + category / 2, y = (float) (490 - (490 - top) * fraction);
                            if (categoryIndex > 0) { double previous = (entry.value(categoryIndex - 1) - minimum) / range; paint.setStrokeWidth(3); canvas.drawLine(x - category, (float) (490 - (490 - top) * previous), x, y, paint); }
                            canvas.drawCircle(x, y, 4, paint);
                        } else if (chart.horizontal()) {
                            // Bars start 12% into the band and fill 92% of their slot, leaving a
                            // small gap between series.
                            float y = top + categoryIndex * category + category * .12f + series * bar;
                            float x0 = (float) (left + (928 - left) * zero), x1 = (float) (left + (928 - left) * fraction);
                            canvas.drawRect(Math.min(x0, x1), y, Math.max(x0, x1), y + bar * .92f, paint);
                        } else {
                            float x = left + categoryIndex * category + category * .12f + series * bar;
                            float y0 = (float) (490 - (490 - top) * zero), y1 = (float) (490 - (490 - top) * fraction);
                            canvas.drawRect(x, Math.min(y0, y1), x + bar * .92f, Math.max(y0, y1), paint);
                        }
                    }
                    // Category labels are drawn only when the band is tall or wide enough to hold
                    // them: 22 units for horizontal charts, 32 for vertical.
                    if (chart.horizontal()) {
                        float y = top + categoryIndex * category + category / 2 + 6;
                        // Horizontal labels are right-aligned 14 units left of the axis and cut to
                        // fit the left margin less 30.
                        if (category >= 22) {
                            String label = ellipsize(chart.categories().get(categoryIndex), text, left - 30);
                            canvas.drawText(label, left - 14 - text.measureText(label), y, text);
                        }
                    } else if (category >= 32) {
                        String label = ellipsize(chart.categories().get(categoryIndex), text, category - 8);
                        canvas.drawText(label,
                                left + categoryIndex * category + category / 2 - text.measureText(label) / 2,
                                518, text);
                    }
                }
                // The grey axes are drawn last so they sit on top of the bars and grid lines.
                paint.setColor(0xff999999); canvas.drawLine(left, top, left, 490, paint); canvas.drawLine(left, 490, 928, 490, paint);
                return encodePng(bitmap);
            } finally { bitmap.recycle(); }
        }
        // A first bounds-only pass reads the image size without allocating pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options(); bounds.inJustDecodeBounds = true; bounds.inScaled = false;
        // The stream is opened twice, so openStream must return a fresh stream from the start on
        // each call.
        try (InputStream stream = media.openStream()) { BitmapFactory.decodeStream(stream, null, bounds); }
        // The decoded size must be positive and match the size the media declares, or no preview
        // is made.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || bounds.outWidth != media.width() || bounds.outHeight != media.height()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options(); int sample = RasterDecodePolicy.sampleSize(bounds.outWidth, bounds.outHeight, 1_600, 1_600, 1); options.inSampleSize = sample; options.inScaled = false; options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Sampled sizes are rounded up: with sample 4, a 5000 by 3000 image is estimated at 1250
        // by 750.
        long sampledWidth = ((long) bounds.outWidth + sample - 1) / sample, sampledHeight = ((long) bounds.outHeight + sample - 1) / sample;
        // The same pixel, side and heap limits used for charts are applied to the estimated
        // sampled size before decoding.
        if (sampledWidth * sampledHeight > MAX_PIXELS || sampledWidth > 4096 || sampledHeight > 4096
                || DocumentReadMemoryGuard.availableHeapBytes() < DocumentReadMemoryGuard.defaultReserveBytes() + sampledWidth * sampledHeight * 12) return null;
        Bitmap bitmap; try (InputStream stream = media.openStream()) { bitmap = BitmapFactory.decodeStream(stream, null, options); } if (bitmap == null) return null;
        // The decoded bitmap is checked again, since the estimate may not match what the decoder
        // actually returned.
        try { if ((long) bitmap.getWidth() * bitmap.getHeight() > MAX_PIXELS || bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream(); return !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? null : new Preview(out.toByteArray()); } finally { bitmap.recycle(); }
    }
}
