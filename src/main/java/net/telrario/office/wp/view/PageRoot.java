/*
 * Lays out a WPDocument into pages of Pieces in a single pass run by the constructor. Each block
 * from getBlocks becomes one or more StaticLayouts, placed top-down from the top margin. A new
 * page starts when the next table row or line would pass the bottom margin. Paragraphs are split
 * across pages by line ranges of one shared layout, while table rows are kept whole. Each piece
 * records the document offset where each of its layouts starts. The complete flag is set only by
 * finishLayout, which then tells the Word view.
 */
package net.telrario.office.wp.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

import net.telrario.office.simpletext.model.AbstractElement;
import net.telrario.office.simpletext.model.AttrManager;
import net.telrario.office.simpletext.model.IAttributeSet;
import net.telrario.office.simpletext.model.LeafElement;
import net.telrario.office.simpletext.model.ParagraphElement;
import net.telrario.office.wp.control.Word;
import net.telrario.office.wp.model.WPDocument;

/** The laid-out pages of a Word document: paragraph lines and table rows placed on letter-size pages. */
public class PageRoot {
    /**
     * Letter size at 96 units per inch: 816 = 8.5 × 96, 1056 = 11 × 96 and a one-inch margin,
     * leaving a content width of 816 − 192 = 624.
     */
    public static final int PAGE_WIDTH = 816, PAGE_HEIGHT = 1056, MARGIN = 96;
    public static final int CONTENT_WIDTH = PAGE_WIDTH - 2 * MARGIN;

    /** Lines of one paragraph, or one table row, placed on a page. */
    public static final class Piece {
        /**
         * One layout for a paragraph piece and one per cell for a table row; xs and starts use the
         * same index and give each layout's left edge and the document offset of its first
         * character.
         */
        public StaticLayout[] layouts;
        public float[] xs;
        public long[] starts;
        public float y;
        public float height;
        /**
         * For a paragraph, the inclusive range of its layout's lines shown on this page; a
         * paragraph split over pages shares one layout between several pieces. Table rows keep
         * firstLine 0 and lastLine -1.
         */
        public int firstLine;
        public int lastLine;
        public boolean table;
    }

    public final List<List<Piece>> pages = new ArrayList<>();
    private final Resources resources;
    /**
     * Set only by finishLayout; every page has already been laid out by the constructor before
     * then.
     */
    private boolean complete;

    public PageRoot(Resources resources, WPDocument document) {
        this.resources = resources;
        layoutPages(document);
    }

    /** Marks the layout complete and tells the Word view. */
    public static void finishLayout(PageRoot root, Word word) {
        root.complete = true;
        word.onLayoutFinished();
    }

    public boolean isComplete() {
        return complete;
    }

    private void layoutPages(WPDocument document) {
        List<Piece> page = new ArrayList<>();
        pages.add(page);
        // y is the top of the free space on the current page; content has to end by PAGE_HEIGHT -
        // MARGIN, which is 960.
        float y = MARGIN;
        for (AbstractElement block : document.getBlocks()) {
            if (block instanceof WPDocument.TableElement) {
                long offset = block.getStartOffset();
                for (List<String> row : ((WPDocument.TableElement) block).rows) {
                    Piece piece = tableRow(row, offset);
                    // Steps past the row's cells, tabs and closing newline, the same count
                    // TableElement.getText writes, so offsets stay in step with the document text.
                    offset += String.join("\t", row).length() + 1;
                    // A row is kept whole and moves to a new page if it would cross 960, unless
                    // the page is still empty, so a row taller than a page is placed anyway
                    // instead of opening blank pages.
                    if (y + piece.height > PAGE_HEIGHT - MARGIN && y > MARGIN) {
                        page = new ArrayList<>();
                        pages.add(page);
                        y = MARGIN;
                    }
                    piece.y = y;
                    y += piece.height;
                    page.add(piece);
                }
                // An 8-unit gap follows every table, as it does every paragraph.
                y += 8;
                continue;
            }
            ParagraphElement para = (ParagraphElement) block;
            // A paragraph that follows a page break starts a new page.
            if (AttrManager.instance().getParaValue(para.getAttribute(), AttrManager.PARA_PAGE_BREAK) == 1) {
                page = new ArrayList<>();
                pages.add(page);
                y = MARGIN;
            }
            StaticLayout layout = paragraphLayout(para, CONTENT_WIDTH);
            int first = 0;
            for (int line = 0; line < layout.getLineCount(); line++) {
                float lineHeight = layout.getLineBottom(line) - layout.getLineTop(line);
                float used = layout.getLineTop(line) - layout.getLineTop(first);
                // The second test lets a piece's first line sit at the top of an empty page even
                // when it is too tall; if a paragraph's first line does not fit lower down, the
                // paragraph moves to a new page and leaves no piece behind.
                if (y + used + lineHeight > PAGE_HEIGHT - MARGIN && (y > MARGIN || line > first)) {
                    if (line > first) page.add(paragraphPiece(layout, para, first, line - 1, y));
                    page = new ArrayList<>();
                    pages.add(page);
                    y = MARGIN;
                    first = line;
                }
            }
            // The lines not yet placed, from first to the last, go on the current page.
            Piece last = paragraphPiece(layout, para, first, layout.getLineCount() - 1, y);
            page.add(last);
            y += last.height + 8;
        }
    }

    private static Piece paragraphPiece(StaticLayout layout, ParagraphElement para, int first, int last, float y) {
        Piece piece = new Piece();
        piece.layouts = new StaticLayout[]{layout};
        // Only the left indent shifts the piece; paragraphLayout narrows the wrap width by the
        // same indent.
        piece.xs = new float[]{MARGIN + AttrManager.instance().getParaValue(para.getAttribute(), AttrManager.PARA_INDENT_LEFT)};
        piece.starts = new long[]{para.getStartOffset()};
        piece.firstLine = first;
        piece.lastLine = last;
        piece.y = y;
        piece.height = layout.getLineBottom(last) - layout.getLineTop(first);
        return piece;
    }

    private Piece tableRow(List<String> cells, long rowStart) {
        Piece piece = new Piece();
        // n is at least 1 so an empty row does not divide by zero; such a row gets no layouts and
        // a height of 0.
        int n = Math.max(1, cells.size());
        int cellWidth = CONTENT_WIDTH / n;
        piece.table = true;
        piece.layouts = new StaticLayout[cells.size()];
        piece.xs = new float[cells.size()];
        piece.starts = new long[cells.size()];
        TextPaint paint = basePaint();
        for (int i = 0; i < cells.size(); i++) {
            String text = cells.get(i);
            // Example: three cells give a cell width of 624 / 3 = 208, with each text wrapped to
            // 200 and drawn 4 in from its column, at 100, 308 and 516.
            piece.layouts[i] = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, cellWidth - 8)).build();
            piece.xs[i] = MARGIN + i * cellWidth + 4;
            // The row is as tall as its tallest cell plus 8.
            piece.height = Math.max(piece.height, piece.layouts[i].getHeight() + 8);
            piece.starts[i] = rowStart;
            // Each cell is followed by one tab or, for the last cell, the newline, hence the +1.
            rowStart += text.length() + 1;
        }
        piece.lastLine = -1;
        return piece;
    }

    private static TextPaint basePaint() {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // 11 points converted to pixels at 4/3 pixels per point, about 14.67.
        paint.setTextSize(11 * 4f / 3f);
        paint.setColor(Color.BLACK);
        return paint;
    }

    private StaticLayout paragraphLayout(ParagraphElement para, int width) {
        AttrManager attrs = AttrManager.instance();
        SpannableStringBuilder text = new SpannableStringBuilder();
        // Builds one spanned string from the runs in order, so positions in the layout follow the
        // run texts one to one.
        for (LeafElement leaf : para.getLeaves()) {
            int s = text.length();
            text.append(leaf.getText());
            int e = text.length();
            // An empty run gets no span.
            if (e == s) continue;
            IAttributeSet a = leaf.getAttribute();
            int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (leaf instanceof WPDocument.PictureElement) {
                // A picture is scaled to at most the full width passed in; if it cannot be
                // decoded, its object character stays as plain text with no image.
                Bitmap bitmap = decode(((WPDocument.PictureElement) leaf).data, width);
                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    text.setSpan(new ImageSpan(drawable), s, e, flags);
                }
                continue;
            }
            // The run's font size in points is converted to pixels with the same 4/3 factor as
            // basePaint.
            text.setSpan(new AbsoluteSizeSpan(Math.round(attrs.getFontSize(a) * 4f / 3f)), s, e, flags);
            int style = (attrs.isBold(a) ? Typeface.BOLD : 0) | (attrs.isItalic(a) ? Typeface.ITALIC : 0);
            if (style != 0) text.setSpan(new StyleSpan(style), s, e, flags);
            if (attrs.isUnderline(a)) text.setSpan(new UnderlineSpan(), s, e, flags);
            if (attrs.isStrike(a)) text.setSpan(new StrikethroughSpan(), s, e, flags);
            text.setSpan(new ForegroundColorSpan(attrs.getFontColor(a)), s, e, flags);
            if (leaf instanceof WPDocument.LinkElement) {
                text.setSpan(new URLSpan(((WPDocument.LinkElement) leaf).address), s, e, flags);
            }
        }
        int align = attrs.getParaHorizontalAlign(para.getAttribute());
        // 1 centers, 2 aligns to the opposite edge, and any other value keeps normal alignment.
        Layout.Alignment alignment = align == 1 ? Layout.Alignment.ALIGN_CENTER
                : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        int indent = attrs.getParaValue(para.getAttribute(), AttrManager.PARA_INDENT_LEFT);
        // The wrap width drops by the left indent and never goes below 1, even when the indent
        // exceeds the width.
        return StaticLayout.Builder.obtain(text, 0, text.length(), basePaint(), Math.max(1, width - indent))
                .setAlignment(alignment).build();
    }

    private static Bitmap decode(byte[] data, int maxWidth) {
        if (data == null) return null;
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // An image no wider than maxWidth comes back as decoded; a wider one is scaled down
            // keeping its aspect ratio, e.g. 1248×600 at width 624 becomes 624×300.
            if (bitmap == null || bitmap.getWidth() <= maxWidth) return bitmap;
            return Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()), true);
        } catch (RuntimeException | OutOfMemoryError e) {
            // A failed decode, including running out of memory, leaves the picture out instead of
            // failing the layout.
            return null;
        }
    }
}
