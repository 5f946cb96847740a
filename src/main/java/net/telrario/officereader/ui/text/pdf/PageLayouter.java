/*
 * Reads a text file in chunks, turns it into visual lines and lays them out on pages of one
 * PageSpec. layoutFile normalizes line breaks and expands tabs into the buffer. It also calls
 * flushText at each line end, or with a partial flush when the buffer reaches 4096 chars.
 * flushText draws a simple ASCII line directly, and wraps other text with StaticLayout. pageCanvas
 * moves to a new page when the next line will not fit. Pages outside the writer's filter, and
 * every page when there is no writer, are still counted and laid out but not drawn. Page breaks
 * therefore match between counting and writing.
 */
package net.telrario.officereader.ui.text.pdf;

import static net.telrario.officereader.ui.text.pdf.TextPdfRenderer.checkCancelled;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import net.telrario.officereader.ui.text.pdf.TextPdfRenderer.PageSpec;

import unnamed.CharsetDetector;
import unnamed.StateErrors;

public final class PageLayouter {
    private static final int TAB_SIZE = 4;
    public final PageSpec spec;
    public final BooleanSupplier cancelSignal;
    public final PdfBatchWriter writer;
    public final IntConsumer pageListener;

    /**
     * Uses an 11-point black monospace typeface, so a tab stop lines up as four character widths.
     */
    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    /**
     * These are the printable area in points, the page size minus the margins.
     */
    public final int contentWidth, contentHeight;
    /**
     * The distance from a line's top to its baseline, since ascent() is negative.
     */
    public final float baseline;
    /**
     * Adds 2 points of spacing between lines.
     */
    public final int lineHeight;

    public int pageIndex = -1; // -1 until the first page is started
    public int yOffset;

    /**
     * Partial flushes start at 4096 chars. The spare room holds the up-to-4 tab spaces or the low
     * surrogate that can follow.
     */
    public final StringBuilder buffer = new StringBuilder(4096 + 8);
    /**
     * Column within the current tab stop; a surrogate pair counts as one column.
     */
    public int tabColumn;
    // Set after a line was split by a partial flush; an empty remainder then draws nothing.
    public boolean atLineStart;

    public PageLayouter(PageSpec spec, BooleanSupplier cancelSignal,
                        PdfBatchWriter writer, IntConsumer pageListener) {
        this.spec = spec;
        this.cancelSignal = cancelSignal;
        this.writer = writer;
        this.pageListener = pageListener;

        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(11f);
        paint.setColor(Color.BLACK);

        contentWidth = spec.width - spec.left - spec.right;
        contentHeight = spec.height - spec.top - spec.bottom;
        baseline = -paint.ascent();
        lineHeight = (int) Math.ceil(baseline + paint.descent()) + 2;
    }

    /**
     * The listener gets the number of pages laid out so far, including pages the filter did not
     * select.
     */
    public final void finishPage() {
        checkCancelled(cancelSignal);
        PdfBatchWriter writer = this.writer;
        if (writer != null && writer.page != null) {
            writer.document.finishPage(writer.page);
            writer.page = null;
            writer.pageCount++;
        }
        if (pageListener != null) {
            pageListener.accept(pageIndex + 1);
        }
    }

    /**
     * Returns null when nothing should be drawn, while yOffset still moves on so page breaks
     * match.
     */
    public final Canvas pageCanvas(int heightNeeded) throws IOException {
        // A new page starts before the first line, or when the line will not fit on a page that
        // already has content. A line taller than the whole page therefore still goes on an empty
        // page instead of looping.
        if (pageIndex < 0 || (yOffset > 0 && yOffset + heightNeeded > contentHeight)) {
            if (pageIndex >= 0) {
                finishPage();
            }
            // Keeps the returned count of pageIndex + 1 within int range.
            if (pageIndex == Integer.MAX_VALUE - 1) {
                StateErrors.fail("Too many TXT pages");
                return null;
            }
            pageIndex++;
            if (writer != null) {
                PageSpec spec = writer.spec;
                if (writer.pageFilter.test(pageIndex)) {
                    // At most 16 pages are kept in memory before the batch is spilled to a temp file.
                    if (writer.pageCount == 16) {
                        writer.flushBatch();
                    }
                    if (writer.document == null) {
                        writer.document = new PdfDocument();
                    }
                    writer.page = writer.document.startPage(
                            new PdfDocument.PageInfo.Builder(spec.width, spec.height, writer.pageCount + 1).create());
                    // Clips drawing to the printable area so wrapped glyphs can't spill into the
                    // margins.
                    writer.page.getCanvas().clipRect(
                            spec.left, spec.top, spec.width - spec.right, spec.height - spec.bottom);
                }
            }
            yOffset = 0;
        }
        return writer == null || writer.page == null ? null : writer.page.getCanvas();
    }

    /**
     * keepAll is true at a real line end. It is false on a partial flush, where the last wrapped
     * line stays in the buffer so later text can join it.
     */
    public final void flushText(boolean keepAll) throws IOException {
        checkCancelled(cancelSignal);
        String text = buffer.toString();
        // An empty remainder after a partial flush has already taken its space, so it adds no
        // blank line.
        if (text.isEmpty() && atLineStart) return;
        PageSpec spec = this.spec;
        int contentWidth = this.contentWidth;
        TextPaint paint = this.paint;
        // A complete line of printable ASCII that fits the content width is drawn directly.
        boolean drawable = keepAll;
        if (drawable) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c < 0x20 || c > 0x7E) {
                    drawable = false;
                    break;
                }
            }
            // The quick path needs a complete line that is only printable ASCII and measures
            // within the width. An empty line also passes and just advances one lineHeight.
            if (drawable && paint.measureText(text) <= contentWidth) {
                int lineHeight = this.lineHeight;
                Canvas canvas = pageCanvas(lineHeight);
                if (canvas != null && !text.isEmpty()) {
                    canvas.drawText(text, spec.left, spec.top + yOffset + baseline, paint);
                }
                yOffset += lineHeight;
                buffer.setLength(0);
                return;
            }
        }
        // Other text is wrapped with a StaticLayout and drawn line by line.
        StaticLayout layout = StaticLayout.Builder
                .obtain(text, 0, text.length(), paint, contentWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(false)
                .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE).build();

        int count = layout.getLineCount();
        if (!keepAll) {
            // Holds back the last wrapped line on a partial flush, but always draws at least one.
            // For example, 40 wrapped lines draw 39, and the 40th waits for more text.
            count = Math.max(1, count - 1);
        }
        for (int i = 0; i < count; i++) {
            int lineTop = layout.getLineTop(i);
            int lineHeight = Math.max(1, layout.getLineBottom(i) - lineTop);
            int pageLineHeight = lineHeight + 2;
            Canvas canvas = pageCanvas(pageLineHeight);
            if (canvas != null) {
                int save = canvas.save();
                // Moves line i's top to the current yOffset and clips to that single line, so
                // drawing the whole layout shows only that line.
                canvas.translate(spec.left, spec.top + yOffset - lineTop);
                canvas.clipRect(0, lineTop, contentWidth, lineTop + lineHeight);
                layout.draw(canvas);
                canvas.restoreToCount(save);
            }
            yOffset += pageLineHeight;
        }
        if (!keepAll && count < layout.getLineCount()) {
            // Removes only the drawn lines. The held-back line's text stays at the front of the
            // buffer.
            buffer.delete(0, layout.getLineStart(count));
        } else {
            buffer.setLength(0);
        }
        atLineStart = !keepAll;
    }

    /**
     * Returns the page count. At least one page is always laid out, even for an empty file.
     */
    public final int layoutFile(File file, String charsetName) throws IOException {
        checkCancelled(cancelSignal);
        char[] chunk = new char[16_384];
        try (Reader reader = CharsetDetector.openReader(file, charsetName)) {
            boolean pendingCr = false;
            for (int count; (count = reader.read(chunk)) != -1; ) {
                checkCancelled(cancelSignal);
                for (int i = 0; i < count; i++) {
                    char c = chunk[i];
                    // Treats CR, LF and CRLF as one line break each. The check holds across chunk
                    // boundaries, since pendingCr is kept between reads.
                    if (pendingCr && c == '\n') {
                        pendingCr = false;
                        continue;
                    }
                    pendingCr = c == '\r';
                    if (c == '\n' || c == '\r') {
                        flushText(true);
                        tabColumn = 0;
                        atLineStart = false;
                    } else {
                        // Never splits the buffer between a high and a low surrogate, so the pair
                        // is drawn together.
                        if (buffer.length() >= 4096 && !Character.isLowSurrogate(c)) {
                            flushText(false);
                        }
                        if (c == '\t') {
                            // Pads to the next four-column stop. For example, at column 1 it adds
                            // 3 spaces.
                            int spaces = TAB_SIZE - tabColumn;
                            for (int j = 0; j < spaces; j++) buffer.append(' ');
                            tabColumn = 0;
                        } else {
                            buffer.append(c);
                            // A low surrogate does not move the column, so a surrogate pair counts
                            // as one column.
                            if (!Character.isLowSurrogate(c)) tabColumn = (tabColumn + 1) % TAB_SIZE;
                        }
                    }
                }
            }
        }
        // Flushes a final line that has no line break. When no page was started at all, it also
        // starts a blank page.
        if (buffer.length() > 0 || pageIndex < 0) flushText(true);
        finishPage();
        return pageIndex + 1;
    }
}
