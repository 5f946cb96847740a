/*
 * Shows a presentation's slides in an APageListView and draws each slide from the model: its
 * background, then each shape's fill, picture, outline and wrapped paragraphs. Slide coordinates
 * are in points and are scaled by 4/3 into page pixels. Taps are mapped back into points to find a
 * paragraph to select. Two paragraphs are tracked, the user's selection and the current search
 * hit, and both are highlighted while drawing. The static onXxxPosted methods are the bodies of
 * posted runnables that refresh the list view or report page and layout changes to the frame,
 * which may be null.
 */
package net.telrario.office.pg.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import net.telrario.office.pg.model.PGModel;
import net.telrario.office.pg.model.PGSlide;
import net.telrario.office.system.IMainFrame;
import net.telrario.office.system.beans.pagelist.APageListView;

/** The slides on screen, one after another in an {@link APageListView}, or one at a time in a slide show. */
public class Presentation extends FrameLayout implements APageListView.PageSource {
    private final PGModel model;
    private final PGControl control;
    private final APageListView listView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean slideShow;
    /**
     * The paragraph picked by a touch event; drawn with a blue highlight.
     */
    private PGSlide.Paragraph selected;
    /**
     * The current search hit set by PGFind; drawn with a yellow highlight.
     */
    private PGSlide.Paragraph found;

    public Presentation(Context context, PGModel model, PGControl control) {
        super(context);
        this.model = model;
        this.control = control;
        listView = new APageListView(context, this);
        IMainFrame frame = control.getMainFrame();
        // Pages scroll sideways only when a frame exists and reports a moving position of 0.
        listView.setHorizontal(frame != null && frame.getPageListViewMovingPosition() == 0);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void onLayoutPosted(Presentation p) {
        p.listView.fitIfNotZoomed();
        IMainFrame frame = p.control.getMainFrame();
        if (frame != null) frame.completeLayout();
    }

    public static void onRefreshPosted(Presentation p) {
        p.listView.refresh();
    }

    public static void onRepaintPosted(Presentation p) {
        p.listView.invalidate();
    }

    public static void onUpdatePosted(Presentation p) {
        IMainFrame frame = p.control.getMainFrame();
        // Reports a one-based page number, so slide index 0 shows as page 1.
        if (frame != null) frame.changePage(p.getCurrentIndex() + 1, p.getSlideCount());
    }

    public static void onFinishPosted(Presentation p) {
        IMainFrame frame = p.control.getMainFrame();
        if (frame != null) frame.updateViewImages(java.util.Collections.singletonList(p.getCurrentIndex()));
    }

    public static PGSlide slideAt(Presentation p, int index) {
        return p.model.getSlide(index);
    }

    // --- pages

    public int getPageCount() { return model.getSlideCount(); }

    /**
     * Every page has the model's size scaled by 4/3: a 720-point slide width gives 960 pixels.
     * Integer division truncates the result.
     */
    public int getPageWidth(int index) { return model.getPageWidth() * 4 / 3; }

    public int getPageHeight(int index) { return model.getPageHeight() * 4 / 3; }

    public void drawPage(Canvas canvas, int index) {
        PGSlide slide = model.getSlide(index);
        if (slide == null) return;
        canvas.save();
        // Matches the 4/3 used by getPageWidth and getPageHeight, so shape coordinates in points
        // land in page pixels.
        canvas.scale(4f / 3f, 4f / 3f);
        canvas.drawColor(slide.getBackground());
        for (PGSlide.Shape shape : slide.getShapes()) drawShape(canvas, shape);
        canvas.restore();
    }

    private void drawShape(Canvas canvas, PGSlide.Shape shape) {
        rect.set(shape.x, shape.y, shape.x + shape.width, shape.y + shape.height);
        paint.setStyle(Paint.Style.FILL);
        // A colour of 0 means no fill; the same holds for lineColor below.
        if (shape.fillColor != 0) {
            paint.setColor(shape.fillColor);
            if (shape.ellipse) canvas.drawOval(rect, paint); else canvas.drawRect(rect, paint);
        }
        if (shape.picture != null) {
            // The picture bytes are decoded again on every draw; bytes that cannot be decoded are
            // skipped.
            Bitmap bitmap = BitmapFactory.decodeByteArray(shape.picture, 0, shape.picture.length);
            if (bitmap != null) canvas.drawBitmap(bitmap, null, rect, paint);
        }
        if (shape.lineColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(shape.lineColor);
            if (shape.ellipse) canvas.drawOval(rect, paint); else canvas.drawRect(rect, paint);
        }
        // Text starts 4 points inside the shape's top and left edges, with 4 points kept on the
        // right as well, hence the 8 taken from the width.
        float y = shape.y + 4;
        for (PGSlide.Paragraph p : shape.paragraphs) {
            TextPaint text = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            text.setTextSize(p.fontSize);
            text.setColor(p.color);
            text.setTypeface(Typeface.create(Typeface.DEFAULT, (p.bold ? Typeface.BOLD : 0) | (p.italic ? Typeface.ITALIC : 0)));
            text.setUnderlineText(p.underline);
            String s = p.bullet == null ? p.text : p.bullet + " " + p.text;
            // Each indent level moves the text 18 points to the right.
            int indent = p.indentLevel * 18;
            // Kept at least 1, since StaticLayout needs a positive width: a 20-point shape at
            // indent level 1 gives 20 - 8 - 18 = -6, which becomes 1.
            int width = Math.max(1, (int) shape.width - 8 - indent);
            // align 1 centres the text, 2 sets it against the opposite edge, and any other value
            // uses the normal edge.
            Layout.Alignment align = p.align == 1 ? Layout.Alignment.ALIGN_CENTER : p.align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
            StaticLayout layout = StaticLayout.Builder.obtain(s, 0, s.length(), text, width).setAlignment(align).build();
            if (p == selected || p == found) {
                paint.setStyle(Paint.Style.FILL);
                // When a paragraph is both the selection and the search hit, the blue selection
                // colour is used.
                paint.setColor(p == selected ? 0x663F8CFF : 0x66FFD600);
                canvas.drawRect(shape.x + 4 + indent, y, shape.x + 4 + indent + width, y + layout.getHeight(), paint);
            }
            canvas.save();
            canvas.translate(shape.x + 4 + indent, y);
            layout.draw(canvas);
            canvas.restore();
            // Each next paragraph starts below the wrapped height of this one, plus 20% of its
            // font size.
            y += layout.getHeight() + p.fontSize * 0.2f;
        }
    }

    public boolean onEvent(MotionEvent e1, MotionEvent e2, float x, float y, byte type) {
        // Event type 5 selects the paragraph under the first event, and type 7 clears an existing
        // selection. Every event repaints the view and is then passed on to the frame, whose
        // answer is returned.
        if (type == 5) selected = paragraphAt(e1);
        if (type == 7 && selected != null) clearTextSelection();
        listView.invalidate();
        IMainFrame frame = control.getMainFrame();
        return frame != null && frame.onEventMethod(this, e1, e2, x, y, type);
    }

    public void onPageChanged() {
        post(() -> onUpdatePosted(this));
    }

    /**
     * Finds the paragraph under a touch: the touch point is turned into page pixels by the list
     * view, then into points with 3/4. Paragraph heights are estimated as 1.4 times the font size
     * instead of being laid out. For a shape at y = 100 with 18-point paragraphs, the first one
     * covers up to 104 + 25.2 = 129.2. Empty paragraphs add to the height but are never returned.
     */
    private PGSlide.Paragraph paragraphAt(MotionEvent e) {
        int page = listView.pageAt(e.getX(), e.getY());
        PGSlide slide = model.getSlide(page);
        if (slide == null) return null;
        float[] pt = listView.toPagePoint(page, e.getX(), e.getY());
        float px = pt[0] * 3f / 4f, py = pt[1] * 3f / 4f;
        for (PGSlide.Shape shape : slide.getShapes()) {
            // Only the first shape whose box holds the point is searched for a paragraph; if none
            // of its paragraphs matches, the next shapes that hold the point are tried.
            if (px < shape.x || py < shape.y || px > shape.x + shape.width || py > shape.y + shape.height) continue;
            float y = shape.y + 4;
            for (PGSlide.Paragraph p : shape.paragraphs) {
                y += p.fontSize * 1.4f;
                if (py <= y && !p.text.isEmpty()) return p;
            }
        }
        return null;
    }

    void setFound(PGSlide.Paragraph paragraph, int slideIndex) {
        found = paragraph;
        // A slide index of -1 clears the hit without moving the view.
        if (slideIndex >= 0) showSlide(slideIndex);
        listView.invalidate();
    }

    // --- state the viewer reads

    public Presentation getPrintMode() { return this; }

    public APageListView getListView() { return listView; }

    public int getSlideCount() { return model.getSlideCount(); }

    public int getRealSlideCount() { return model.getSlideCount(); }

    /** The current slide, zero-based. */
    public int getCurrentIndex() { return listView.getCurrentPageIndex(); }

    public void showSlide(int index) { listView.showPDFPageForIndex(index); }

    public boolean isSlideShow() { return slideShow; }

    /** A slide show shows one slide at a time across the screen, paging sideways. */
    void setSlideShow(boolean show) {
        int index = getCurrentIndex();
        slideShow = show;
        // A slide show always pages sideways; otherwise the frame's moving position decides, as in
        // the constructor.
        listView.setHorizontal(show || control.getMainFrame() != null && control.getMainFrame().getPageListViewMovingPosition() == 0);
        listView.setZoom(listView.getFitZoom(), 0, 0);
        showSlide(index);
        IMainFrame frame = control.getMainFrame();
        if (frame != null) frame.fullScreen(show);
    }

    public float getZoom() { return listView.getZoom(); }

    public float getFitZoom() { return listView.getFitZoom(); }

    public void setZoom(float zoom, int x, int y) {
        listView.setZoom(zoom, x, y);
        IMainFrame frame = control.getMainFrame();
        if (frame != null) frame.changeZoom();
    }

    public boolean hasTextSelection() { return selected != null; }

    public String getSelectedText() { return selected == null ? "" : selected.text; }

    public void clearTextSelection() {
        selected = null;
        listView.invalidate();
    }

    /** Draws a slide, 1-based, at its size in pixels; null when it does not exist. */
    public Bitmap slideToImage(int slideNumber) {
        return slideToImage(slideNumber, 1f);
    }

    Bitmap slideToImage(int slideNumber, float scale) {
        // Numbers below 1 or above the slide count give null.
        if (slideNumber < 1 || slideNumber > model.getSlideCount()) return null;
        // The size comes from page 0, since every page shares the model's size. It is kept at
        // least 1 pixel each way, because a bitmap of zero width or height cannot be created.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (getPageWidth(0) * scale)), Math.max(1, (int) (getPageHeight(0) * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // This scale combines with the 4/3 in drawPage: scale 0.5 on a 720-point-wide slide gives
        // a 480-pixel bitmap.
        canvas.scale(scale, scale);
        drawPage(canvas, slideNumber - 1);
        return bitmap;
    }
}
