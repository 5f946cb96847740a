/*
 * Shows a WPDocument as pages and acts as the PageSource that APageListView asks for page counts,
 * sizes and drawing. PageRoot splits the document into pieces per page on a task posted from the
 * constructor. Each piece holds StaticLayouts with their document start offsets, x positions, a y,
 * a height, a line range and whether it is a table. Drawing, mapping an offset to a page point and
 * hit-testing a touch all walk those pieces. Search and selection offsets live in Highlight, are
 * painted as translucent paths under the text and repaint through listView.invalidate.
 */
package net.telrario.office.wp.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.FrameLayout;


import net.telrario.office.common.hyperlink.Hyperlink;
import net.telrario.office.simpletext.model.IDocument;
import net.telrario.office.system.beans.pagelist.APageListView;
import net.telrario.office.wp.view.PageRoot;
import net.telrario.office.wp.model.WPDocument;

/**
 * The Word view: lays the document's paragraphs, tables and pictures out on letter-size pages
 * and shows them in an {@link APageListView}, with search and selection highlights.
 */
public class Word extends FrameLayout implements APageListView.PageSource {
    /**
     * pages are 1-based, as built by getVisibleReadingPages. finished reports whether PageRoot has
     * completed pagination.
     */
    public interface OnReadingPagesListener {
        void onPagesVisible(int[] pages, int count, boolean finished);
    }

    private final WPDocument document;
    private final WPControl control;
    private final APageListView listView;
    private final PageRoot root;
    private final Highlight highlight = new Highlight();
    private final EventManage eventManage = new EventManage();
    /**
     * A single paint is shared by both highlights, and its color is reset before each path is
     * drawn.
     */
    private final Paint highlightPaint = new Paint();
    private final Paint linePaint = new Paint();
    private OnReadingPagesListener readingPagesListener;

    public Word(Context context, WPDocument document, WPControl control) {
        super(context);
        this.document = document;
        this.control = control;
        linePaint.setColor(Color.GRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        listView = new APageListView(context, this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        root = new PageRoot(getResources(), document);
        // Posted, so layout starts only after the constructor returns and the view's message queue
        // runs the task.
        post(() -> PageRoot.finishLayout(root, this));
    }

    /** Called when the pages are laid out: the frame and the reading listener hear of it. */
    public void onLayoutFinished() {
        // The frame hears of completion before the page-change report, which then carries the
        // final page count.
        if (control.getMainFrame() != null) control.getMainFrame().completeLayout();
        onPageChanged();
    }

    // --- pages

    public int getPageCount() {
        return root.pages.size();
    }

    public int getPageWidth(int index) {
        // Every page has the same size, so the index is ignored.
        return PageRoot.PAGE_WIDTH;
    }

    public int getPageHeight(int index) {
        return PageRoot.PAGE_HEIGHT;
    }

    public void drawPage(Canvas canvas, int index) {
        // An index out of range draws nothing, which also covers the empty page list after
        // dispose.
        if (index < 0 || index >= root.pages.size()) return;
        for (PageRoot.Piece piece : root.pages.get(index)) {
            for (int i = 0; i < piece.layouts.length; i++) {
                StaticLayout layout = piece.layouts[i];
                canvas.save();
                // For text, subtracting the top of the piece's first line puts that line at
                // piece.y. Table cells are drawn from their layout top, shifted down 4.
                float top = piece.table ? 0 : layout.getLineTop(piece.firstLine);
                canvas.translate(piece.xs[i], piece.y + (piece.table ? 4 : 0) - top);
                // Clips to the piece's own line range, so lines of the same layout that fall
                // outside firstLine to lastLine are not painted here.
                if (!piece.table) canvas.clipRect(0, top, layout.getWidth(), layout.getLineBottom(piece.lastLine));
                // Highlights are painted before layout.draw, so the text sits on top. Both colors
                // have alpha 0x66.
                drawHighlight(canvas, layout, piece.starts[i], highlight.searchStart, highlight.searchEnd, 0x66FFD600);
                drawHighlight(canvas, layout, piece.starts[i], highlight.selectStart, highlight.selectEnd, 0x663F8CFF);
                layout.draw(canvas);
                canvas.restore();
                if (piece.table) {
                    // Cells share the content width equally, so a row of 3 layouts gives each
                    // border box a third. Each box starts 4 left of its cell's x.
                    float w = PageRoot.CONTENT_WIDTH / (float) piece.layouts.length;
                    canvas.drawRect(piece.xs[i] - 4, piece.y, piece.xs[i] - 4 + w, piece.y + piece.height, linePaint);
                }
            }
        }
    }

    private void drawHighlight(Canvas canvas, StaticLayout layout, long start, long from, long to, int color) {
        // Clamps the highlight range to this layout's text and makes it relative. For a layout
        // starting at 100 with 50 chars and a range from 120 to 180, s is 20 and e is 50. A
        // negative from means no highlight, and e <= s means no overlap.
        long s = Math.max(from, start) - start, e = Math.min(to, start + layout.getText().length()) - start;
        if (from < 0 || e <= s) return;
        Path path = new Path();
        layout.getSelectionPath((int) s, (int) e, path);
        highlightPaint.setColor(color);
        canvas.drawPath(path, highlightPaint);
    }

    public boolean onEvent(MotionEvent e1, MotionEvent e2, float x, float y, byte type) {
        // Event type 5 selects the word under the first event, and type 7 clears an existing
        // selection. Every event is then passed to the main frame, and false is returned when
        // there is none.
        if (type == 5) highlight.selectWordAt(e1);
        if (type == 7 && highlight.isSelectText()) clearTextSelection();
        return control.getMainFrame() != null && control.getMainFrame().onEventMethod(this, e1, e2, x, y, type);
    }

    public void onPageChanged() {
        if (control.getMainFrame() != null) control.getMainFrame().changePage(getCurrentPageNumber(), getPageCount());
        if (readingPagesListener != null) {
            readingPagesListener.onPagesVisible(getVisibleReadingPages(), getPageCount(), root.isComplete());
        }
    }

    /** Page (zero-based) and y on it of a text offset; null when the offset is not laid out. */
    float[] locate(long offset) {
        // The first layout whose text covers the offset wins. rel may equal the text length, so an
        // end offset still maps.
        for (int p = 0; p < root.pages.size(); p++) {
            for (PageRoot.Piece piece : root.pages.get(p)) {
                for (int i = 0; i < piece.layouts.length; i++) {
                    StaticLayout layout = piece.layouts[i];
                    long rel = offset - piece.starts[i];
                    if (rel < 0 || rel > layout.getText().length()) continue;
                    if (piece.table) return new float[]{p, piece.y};
                    int line = layout.getLineForOffset((int) rel);
                    // A text layout may run across pages, so a line outside this piece's range
                    // keeps the search going. With piece.y 200, line top 340 and first-line top
                    // 300, the result is y 240.
                    if (line >= piece.firstLine && line <= piece.lastLine) {
                        return new float[]{p, piece.y + layout.getLineTop(line) - layout.getLineTop(piece.firstLine)};
                    }
                }
            }
        }
        return null;
    }

    public void gotoOffset(Long offset) {
        if (offset == null) return;
        float[] at = locate(offset);
        // Scrolls to the point's page and y, with x at 0.
        if (at != null) listView.scrollToPagePoint((int) at[0], 0, at[1]);
    }

    /** Finds the laid-out text position under a touch: the layout piece and the offset. */
    Object[] hit(MotionEvent e) {
        // pageAt returns a negative value when no page lies under the touch.
        int page = listView.pageAt(e.getX(), e.getY());
        if (page < 0) return null;
        float[] pt = listView.toPagePoint(page, e.getX(), e.getY());
        for (PageRoot.Piece piece : root.pages.get(page)) {
            // Skips pieces that do not span the touch's page y.
            if (pt[1] < piece.y || pt[1] > piece.y + piece.height) continue;
            for (int i = 0; i < piece.layouts.length; i++) {
                StaticLayout layout = piece.layouts[i];
                // Reverses the translation done in drawPage: -4 undoes the table's +4 shift, and a
                // text piece adds back its first-line top.
                float top = piece.table ? -4 : layout.getLineTop(piece.firstLine);
                int line = layout.getLineForVertical((int) (pt[1] - piece.y + top));
                float x = pt[0] - piece.xs[i];
                if (x < 0 || x > layout.getWidth()) continue;
                // Returns the layout, its document start as a Long and the offset within its text
                // as an Integer. Callers cast hit[1] and hit[2] to exactly those types.
                return new Object[]{layout, piece.starts[i], layout.getOffsetForHorizontal(line, x)};
            }
        }
        return null;
    }

    // --- state the viewer reads

    public IDocument getDocument() {
        return document;
    }

    public Word getPrintWord() {
        return this;
    }

    public APageListView getListView() {
        return listView;
    }

    public void invalidateSelection() {
        listView.invalidate();
    }

    /** The pages are always a list of laid-out pages (the print view, 2), in either direction. */
    public int getCurrentRootType() {
        // Always 2, whichever direction switchView set.
        return 2;
    }

    /** 0 pages one under the other, 2 pages side by side. */
    public void switchView(int rootType) {
        // Any value other than 2 gives the vertical arrangement.
        listView.setHorizontal(rootType == 2);
    }

    public int getCurrentPageNumber() {
        return listView.getCurrentPageNumber();
    }

    public boolean isReadingPaginationComplete() {
        return root.isComplete();
    }

    public int[] getVisibleReadingPages() {
        int[] pages = listView.getVisiblePages();
        // Adds 1 to each entry in the array from listView, changing it in place to 1-based pages.
        for (int i = 0; i < pages.length; i++) pages[i]++;
        return pages;
    }

    public void setOnReadingPagesListener(OnReadingPagesListener listener) {
        readingPagesListener = listener;
    }

    public float getZoom() {
        return listView.getZoom();
    }

    public float getFitZoom() {
        return listView.getFitZoom();
    }

    public float getFitZoomForWidth() {
        return listView.getFitZoom();
    }

    public void setZoom(float zoom, int x, int y) {
        listView.setZoom(zoom, x, y);
        // Unlike restoreZoom, this notifies the frame of the zoom change.
        if (control.getMainFrame() != null) control.getMainFrame().changeZoom();
    }

    public void setCenteredFitZoom(float zoom, int x, int y) {
        setZoom(zoom, x, y);
        // Returns the horizontal scroll to 0 and keeps the vertical position.
        listView.scrollTo(0, listView.getScrollY());
    }

    public void restoreZoom(float zoom, int x, int y) {
        listView.setZoom(zoom, x, y);
    }

    public void setVerticalReadingInsets(int top, int bottom) {
        listView.setVerticalReadingInsets(top, bottom);
    }

    public float getWordHeight() {
        // The height of one page at the current zoom, not of the whole document.
        return PageRoot.PAGE_HEIGHT * getZoom();
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public EventManage getEventManage() {
        return eventManage;
    }

    public void clearTextSelection() {
        // -1 marks no selection, which isSelectText reports as false.
        highlight.selectStart = highlight.selectEnd = -1;
        listView.invalidate();
    }

    /** Draws one page, 1-based, into a bitmap at zoom 1; null for a page that does not exist. */
    public Bitmap pageToImage(int pageNumber) {
        return pageToImage(pageNumber, 1f);
    }

    Bitmap pageToImage(int pageNumber, float scale) {
        // pageNumber is 1-based. The bitmap size is truncated, so scale 1/3 gives a width of
        // (int)(PAGE_WIDTH / 3).
        if (pageNumber < 1 || pageNumber > root.pages.size()) return null;
        Bitmap bitmap = Bitmap.createBitmap((int) (PageRoot.PAGE_WIDTH * scale), (int) (PageRoot.PAGE_HEIGHT * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(scale, scale);
        drawPage(canvas, pageNumber - 1);
        return bitmap;
    }

    void setSearchHighlight(long start, long end) {
        highlight.searchStart = start;
        highlight.searchEnd = end;
        listView.invalidate();
    }

    public void dispose() {
        // Emptying the pages makes drawPage, locate and hit find nothing afterwards. The listener
        // is dropped so no further page reports are sent.
        root.pages.clear();
        readingPagesListener = null;
    }

    /** The search match and the user's selection, as text offsets. */
    public class Highlight {
        /**
         * -1 in the start field means none. Offsets are document text offsets, not
         * layout-relative.
         */
        long searchStart = -1, searchEnd = -1, selectStart = -1, selectEnd = -1;

        public boolean isSelectText() {
            return selectStart >= 0 && selectEnd > selectStart;
        }

        public String getSelectText() {
            return isSelectText() ? document.getText(selectStart, selectEnd) : "";
        }

        public void clearSearchHighlights() {
            searchStart = searchEnd = -1;
            listView.invalidate();
        }

        /** Selects the word under the touch. */
        void selectWordAt(MotionEvent e) {
            Object[] hit = hit(e);
            if (hit == null) return;
            CharSequence text = ((StaticLayout) hit[0]).getText();
            // Widens left and right over letters and digits. In "hello world", a touch at offset 7
            // gives s 6 and t 11, which is "world".
            int s = (Integer) hit[2], t = s;
            while (s > 0 && Character.isLetterOrDigit(text.charAt(s - 1))) s--;
            while (t < text.length() && Character.isLetterOrDigit(text.charAt(t))) t++;
            // With no letter or digit on either side, such as a touch on "," in " , ", one
            // character is selected instead of an empty range.
            if (t == s && t < text.length()) t++;
            // Adds the layout's document start so the selection is stored in document offsets.
            selectStart = (Long) hit[1] + s;
            selectEnd = (Long) hit[1] + t;
            listView.invalidate();
        }
    }

    /** Resolves links under touches. */
    public class EventManage {
        public Hyperlink getHyperLinkNode(MotionEvent e) {
            Object[] hit = e == null ? null : hit(e);
            if (hit == null) return null;
            CharSequence text = ((StaticLayout) hit[0]).getText();
            if (!(text instanceof Spanned)) return null;
            int offset = (Integer) hit[2];
            // Looks at the spans on the single character under the touch, with the end clamped to
            // the text length.
            URLSpan[] spans = ((Spanned) text).getSpans(offset, Math.min(text.length(), offset + 1), URLSpan.class);
            if (spans.length == 0) return null;
            String url = spans[0].getURL();
            // The first span wins. A URL starting with "#" is treated as a bookmark, and anything
            // else as a URL link.
            return new Hyperlink(url.startsWith("#") ? Hyperlink.LINK_BOOKMARK : Hyperlink.LINK_URL, url);
        }

        public boolean isLinkClicked(MotionEvent e) {
            return getHyperLinkNode(e) != null;
        }
    }
}
