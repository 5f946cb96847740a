/*
 * Displays one rendered PDF page inside a padded, zoomable, pannable viewport and lets the user
 * add marks to it with touch gestures. The page is placed by layoutPage into pageBounds from the
 * zoom factor and the page fraction at the view centre, and every touch, drawing and mark
 * coordinate is converted through those bounds into page fractions in [0, 1]. onTouchEvent either
 * pans, collects the points of an in-progress selection, or reports a text position, and on
 * release it hands finished PdfEditorMark objects and viewport changes to the Listener. onDraw
 * paints the bitmap, the current page's marks and the selection preview, optionally through an
 * inverting colour filter for dark documents.
 */
package net.telrario.officereader.ui.edit.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;

import unnamed.ScaleListenerAdapter;
import unnamed.GestureListenerAdapter;
import unnamed.ViewHelper;

public final class PdfEditorCanvasView extends View {
    /**
     * Tool value for panning; tool 0 places text on release, tool 1 drags out a filled rectangle,
     * and any other value draws a freehand stroke.
     */
    public static final int PAN = -1;

    public interface Listener {
        void onMark(PdfEditorMark mark);

        void onTextPosition(float xFraction, float yFraction);

        void onViewport(float zoom, float centerXFraction, float centerYFraction);
    }

    /**
     * Keeps the RGB bits and forces alpha to 0x55, e.g. 0xffb53c15 becomes 0x55b53c15.
     */
    public static int highlightColor(int color) {
        return (color & 0x00ffffff) | 0x55000000;
    }

    public static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    public final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint filterPaint = new Paint();
    public final RectF pageBounds = new RectF();
    /**
     * Alternating x, y page fractions of the gesture in progress, cleared by clearSelection.
     */
    public final ArrayList<Float> points = new ArrayList<>();
    /**
     * Text layouts per mark, built lazily in onDraw; entries for marks no longer present are
     * dropped in setMarks.
     */
    public final HashMap<PdfEditorMark, StaticLayout> layoutCache = new HashMap<>();
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public Bitmap pageBitmap;
    public int pageIndex;
    public List<PdfEditorMark> marks = Collections.emptyList();
    public Listener listener;
    public boolean documentDark;
    public int backgroundColor;
    public int pageColor;
    public int tool = PAN;
    public int markColor = 0xffb53c15;
    public float pageWidth = 612f;
    public float pageHeight = 792f;
    public float strokeWidth = 2f;
    public float fontSize = 12f;
    /**
     * Multiplier over the fit-to-view scale, clamped to 1..5 by setPage.
     */
    public float zoom = 1f;
    /**
     * Page fraction that layoutPage tries to put at the view centre; panBy rewrites it from the
     * clamped bounds.
     */
    public float centerXFraction = 0.5f;
    public float centerYFraction = 0.5f;
    /**
     * Last single-pointer position, or the midpoint of the first two pointers while scaling, used
     * as the base for the next pan delta.
     */
    public float focusX;
    public float focusY;
    public float touchDownX;
    public float touchDownY;
    public boolean selecting;
    public boolean scaling;
    public boolean touching;
    /**
     * Set once the pointer travels more than 6 dp from the down position; suppresses text
     * placement and performClick.
     */
    public boolean moved;

    public PdfEditorCanvasView(Context context) {
        this(context, null);
    }

    public PdfEditorCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ViewHelper.excludeSystemGestures(this);
        }
        Context documentContext = EditorDocumentAppearance.context(context, false);
        setDocumentAppearance(false, documentContext.getColor(R.color.colorDocumentBackground), documentContext.getColor(R.color.colorViewerNightPage));
        scaleDetector = new ScaleGestureDetector(context, new ScaleListenerAdapter(this));
        gestureDetector = new GestureDetector(context, new GestureListenerAdapter((byte) 0, this));
    }

    public void setPage(Bitmap bitmap, int index, float pointWidth,
                 float pointHeight, float pageZoom, float xFraction, float yFraction) {
        pageBitmap = bitmap;
        pageIndex = index;
        pageWidth = pointWidth;
        pageHeight = pointHeight;
        // Zoom and centre are clamped here, so callers may pass restored values outside the valid
        // ranges.
        zoom = Math.max(1f, Math.min(5f, pageZoom));
        centerXFraction = clamp01(xFraction);
        centerYFraction = clamp01(yFraction);
        clearSelection();
        layoutCache.clear();
        layoutPage();
        invalidate();
    }

    public void setMarks(List<PdfEditorMark> value) {
        marks = value != null ? value : Collections.emptyList();
        // Removes cached layouts whose key is not in the new list, so the cache cannot hold
        // layouts for deleted marks.
        layoutCache.keySet().retainAll(marks);
        invalidate();
    }

    public void setListener(Listener value) {
        listener = value;
    }

    public void setTool(int value, int color, float width, float size) {
        // Switching tools discards any half-drawn selection so it is not finished with the new
        // tool's settings.
        if (selecting || !points.isEmpty()) clearSelection();
        tool = value;
        markColor = color;
        strokeWidth = width;
        fontSize = size;
    }

    public void fitPage() {
        zoom = 1f;
        centerXFraction = 0.5f;
        centerYFraction = 0.5f;
        layoutCache.clear();
        layoutPage();
        invalidate();
        notifyViewport();
    }

    public float getZoom() {
        return zoom;
    }

    public float getCenterXFraction() {
        return centerXFraction;
    }

    public float getCenterYFraction() {
        return centerYFraction;
    }

    public float getPageWidthPoints() {
        return pageWidth;
    }

    public float getPageHeightPoints() {
        return pageHeight;
    }

    /**
     * Returns a copy, so callers cannot move the page by editing the result.
     */
    public RectF getPageBoundsForTest() {
        return new RectF(pageBounds);
    }

    public boolean isDocumentDark() {
        return documentDark;
    }

    public void setDocumentAppearance(boolean dark, int background, int paper) {
        // Skips rebuilding the filter and redrawing when nothing changed.
        if (documentDark == dark && backgroundColor == background && pageColor == paper) return;
        documentDark = dark;
        backgroundColor = background;
        pageColor = paper;
        setBackgroundColor(background);
        ColorMatrixColorFilter inversionFilter = null;
        // Each colour channel maps to (paper - 255) / 255 * in + 255, so white (255) becomes the
        // paper colour and black (0) becomes 255; alpha is left unchanged. With a paper red of 40,
        // white red 255 maps to 40.
        if (dark) {
            float[] inversion = {
                    (Color.red(paper) - 255f) / 255f, 0, 0, 0, 255,
                    0, (Color.green(paper) - 255f) / 255f, 0, 0, 255,
                    0, 0, (Color.blue(paper) - 255f) / 255f, 0, 255,
                    0, 0, 0, 1, 0
            };
            ColorMatrix matrix = new ColorMatrix(inversion);
            inversionFilter = new ColorMatrixColorFilter(matrix);
        }
        filterPaint.setColorFilter(inversionFilter);
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The page moves on resize, so an active gesture's points would no longer match the
        // layout.
        cancelTouch();
        layoutCache.clear();
        layoutPage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // pageFractionX/Y divide by the bounds size, so touches are ignored until a page has been
        // laid out.
        if (!isEnabled() || pageBitmap == null || pageBounds.isEmpty()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) {
            cancelTouch();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (!touching) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        if (tool == PAN) {
            // The gesture detector only receives events while panning.
            gestureDetector.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            scaling = false;
            moved = false;
            focusX = touchDownX = event.getX();
            focusY = touchDownY = event.getY();
            // Text (type 0) is placed on release, so only other tools start a selection.
            selecting = tool != PAN
                    && tool != 0
                    && pageBounds.contains(touchDownX, touchDownY);
            points.clear();
            if (selecting) {
                points.add(pageFractionX(touchDownX));
                points.add(pageFractionY(touchDownY));
            }
            // Stops a scrolling parent from taking over the gesture while it is drawn or panned
            // here.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        // A second finger turns the gesture into a two-finger pan and drops any partial selection.
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            scaling = true;
            clearSelection();
            focusX = (event.getX(0) + event.getX(1)) * 0.5f;
            focusY = (event.getY(0) + event.getY(1)) * 0.5f;
            return true;
        }
        // The pan follows the movement of the midpoint of the first two pointers.
        if (action == MotionEvent.ACTION_MOVE && scaling && event.getPointerCount() >= 2) {
            float currentFocusX = (event.getX(0) + event.getX(1)) * 0.5f;
            float currentFocusY = (event.getY(0) + event.getY(1)) * 0.5f;
            panBy(currentFocusX - focusX, currentFocusY - focusY);
            focusX = currentFocusX;
            focusY = currentFocusY;
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && !scaling) {
            float x = event.getX();
            float y = event.getY();
            moved |= Math.hypot(x - touchDownX, y - touchDownY)
                    > 6 * getResources().getDisplayMetrics().density;
            if (tool == PAN) {
                panBy(x - focusX, y - focusY);
            } else if (selecting && points.size() < 2 * 8191) {
                // For the rectangle tool the first move appends the opposite corner and later
                // moves overwrite it, so the list holds just two corners.
                if (tool == 1 && points.size() > 2) {
                    points.set(2, pageFractionX(x));
                    points.set(3, pageFractionY(y));
                } else {
                    points.add(pageFractionX(x));
                    points.add(pageFractionY(y));
                }
                invalidate();
            }
            focusX = x;
            focusY = y;
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            touching = false;
            if (scaling) notifyViewport();
            // A tap that produced one point gets a second point nudged along x so it still forms a
            // segment. With strokeWidth 2 and pageWidth 612 the offset is 2 / 612 * 0.05 ≈
            // 0.000163; at fractions of 0.999 and above it is subtracted instead to stay within
            // [0, 1].
            if (selecting && tool != 1 && points.size() == 2) {
                float fraction = points.get(0);
                float minimumOffset = Math.max(0.000001f, strokeWidth / pageWidth * 0.05f);
                points.add(fraction < 0.999f ? Math.min(1f, fraction + minimumOffset)
                        : Math.max(0f, fraction - minimumOffset));
                points.add(points.get(1));
            }
            // Marks and text positions are only reported when the gesture never became a
            // two-finger gesture.
            if (!scaling && !scaleDetector.isInProgress()) {
                if (tool == 0 && !moved
                        && pageBounds.contains(event.getX(), event.getY())
                        && listener != null) {
                    listener.onTextPosition(pageFractionX(event.getX()),
                            pageFractionY(event.getY()));
                } else if (selecting && points.size() >= 4 && listener != null) {
                    float[] data = toPointArray();
                    if (tool == 1) {
                        float left = Math.min(data[0], data[2]);
                        float top = Math.min(data[1], data[3]);
                        float right = Math.max(data[0], data[2]);
                        float bottom = Math.max(data[1], data[3]);
                        // Rectangles smaller than 2 pixels on screen in either dimension are
                        // discarded without a callback.
                        if ((right - left) * pageBounds.width() >= 2
                                && (bottom - top) * pageBounds.height() >= 2) {
                            listener.onMark(new PdfEditorMark(tool, pageIndex,
                                    new float[]{left, top, right, bottom},
                                    highlightColor(markColor), strokeWidth, fontSize, ""));
                        }
                    } else {
                        listener.onMark(new PdfEditorMark(tool, pageIndex, data,
                                markColor, strokeWidth, fontSize, ""));
                    }
                }
                if (tool == PAN) notifyViewport();
                if (!moved) performClick();
            }
            // The selection is always cleared on release, whether or not a mark was sent.
            clearSelection();
            getParent().requestDisallowInterceptTouchEvent(false);
            return true;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) cancelTouch();
    }

    @Override
    public void onDetachedFromWindow() {
        cancelTouch();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap == null || pageBitmap.isRecycled() || pageBounds.isEmpty()) return;
        // In dark mode everything drawn on the page goes into a layer composited through
        // filterPaint, so the bitmap and the marks are inverted together.
        int layer = documentDark
                ? canvas.saveLayer(pageBounds, filterPaint) : canvas.save();
        drawPaint.setColor(0xffffffff);
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setAlpha(255);
        // A white fill under the bitmap gives transparent pixels a white base before the optional
        // inversion.
        canvas.drawRect(pageBounds, drawPaint);
        canvas.drawBitmap(pageBitmap, null, pageBounds, drawPaint);
        int clip = canvas.save();
        // Clipping to the page keeps marks and the preview from drawing into the surrounding
        // padding.
        canvas.clipRect(pageBounds);
        for (PdfEditorMark mark : marks) {
            if (mark.getPageIndex() != pageIndex) continue;
            float[] data = mark.getPoints();
            if (mark.getType() == 1) {
                drawPaint.setStyle(Paint.Style.FILL);
                drawPaint.setColor(mark.getColor());
                canvas.drawRect(toViewX(data[0]), toViewY(data[1]), toViewX(data[2]), toViewY(data[3]), drawPaint);
            } else if (mark.getType() == 0) {
                // Text is laid out in page points and scaled to pixels, with 2 points of padding
                // on each side, which is why 4 points are taken off the available width.
                float scale = pageBounds.width() / pageWidth;
                float padding = 2f * scale;
                StaticLayout layout = layoutCache.get(mark);
                if (layout == null) {
                    int available = Math.max(1, (int) Math.floor((data[2] - data[0])
                            * pageWidth - 4f));
                    layout = PdfEditorTextAppearance.createLayout(
                            mark.getText(), mark.getFontSizePoints(), mark.getColor(), available);
                    layoutCache.put(mark, layout);
                }
                int textClip = canvas.save();
                canvas.clipRect(toViewX(data[0]), toViewY(data[1]), toViewX(data[2]), toViewY(data[3]));
                canvas.translate(toViewX(data[0]) + padding, toViewY(data[1]) + padding);
                canvas.scale(scale, scale);
                layout.draw(canvas);
                canvas.restoreToCount(textClip);
            } else {
                drawStroke(canvas, data, mark.getColor(), mark.getStrokeWidthPoints());
            }
        }
        // Only drawn once at least two points exist; the rectangle preview uses the first and last
        // points as corners.
        if (selecting && points.size() >= 4) {
            float[] data = toPointArray();
            if (tool == 1) {
                float startX = data[0];
                float startY = data[1];
                float endX = data[data.length - 2];
                float endY = data[data.length - 1];
                drawPaint.setColor(highlightColor(markColor));
                drawPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(toViewX(Math.min(startX, endX)), toViewY(Math.min(startY, endY)),
                        toViewX(Math.max(startX, endX)), toViewY(Math.max(startY, endY)), drawPaint);
            } else {
                drawStroke(canvas, data, markColor, strokeWidth);
            }
        }
        canvas.restoreToCount(clip);
        canvas.restoreToCount(layer);
    }

    public final void drawStroke(Canvas canvas, float[] data, int color, float width) {
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setColor(color);
        // Converts the width from page points to pixels, with 0.5 px as the smallest width.
        drawPaint.setStrokeWidth(Math.max(0.5f, width * pageBounds.width() / pageWidth));
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        Path path = new Path();
        path.moveTo(toViewX(data[0]), toViewY(data[1]));
        for (int i = 2; i < data.length; i += 2) {
            path.lineTo(toViewX(data[i]), toViewY(data[i + 1]));
        }
        canvas.drawPath(path, drawPaint);
        // Leaves the shared paint in FILL for the next draw.
        drawPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Ends an active gesture by sending a cancel event to both detectors and
     * resetting the selection and touch state.
     */
    public final void cancelTouch() {
        // Only acts during a gesture started by ACTION_DOWN, so repeated calls from resize, focus
        // loss and detach are harmless.
        if (!touching) return;
        touching = false;
        long time = SystemClock.uptimeMillis();
        // A synthetic cancel at the last focus point resets both detectors' internal state; the
        // event is recycled even if a detector throws.
        MotionEvent cancel = MotionEvent.obtain(time, time,
                MotionEvent.ACTION_CANCEL, focusX, focusY, 0);
        try {
            scaleDetector.onTouchEvent(cancel);
            gestureDetector.onTouchEvent(cancel);
        } finally {
            cancel.recycle();
        }
        clearSelection();
        scaling = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        notifyViewport();
    }

    public final void layoutPage() {
        // Without a measured view or a positive page size the previous bounds are kept.
        if (getWidth() <= 0 || getHeight() <= 0
                || pageWidth <= 0 || pageHeight <= 0) return;
        float padding = 16 * getResources().getDisplayMetrics().density;
        float baseWidth = Math.max(1f, getWidth() - 2f * padding);
        float baseHeight = Math.max(1f, getHeight() - 2f * padding);
        // Fits the page inside the view minus 16 dp padding, then applies zoom. For a 1000 x 2000
        // px view at density 1 and a 612 x 792 page, the fit scale is min(968/612, 1968/792) ≈
        // 1.582; at zoom 2 the page is about 1936 px wide.
        float scale = Math.min(baseWidth / pageWidth, baseHeight / pageHeight) * zoom;
        float width = pageWidth * scale;
        float height = pageHeight * scale;
        float desiredLeft = 0.5f * getWidth() - centerXFraction * width;
        float desiredTop = 0.5f * getHeight() - centerYFraction * height;
        // A page that fits on an axis is centred; otherwise its edges are kept at or beyond the
        // padding. In the example, centre 0.5 gives desiredLeft = 500 - 968 = -468, which lies
        // between the limits 1000 - 16 - 1936 = -952 and 16 and is used as is.
        float left = width <= baseWidth
                ? (getWidth() - width) * 0.5f
                : Math.max(getWidth() - padding - width,
                Math.min(padding, desiredLeft));
        float top = height <= baseHeight
                ? (getHeight() - height) * 0.5f
                : Math.max(getHeight() - padding - height,
                Math.min(padding, desiredTop));
        pageBounds.set(left, top, left + width, top + height);
    }

    public final void panBy(float dx, float dy) {
        RectF bounds = pageBounds;
        if (dx != 0f) {
            // A drag of dx pixels moves the visible centre by dx / page width in fractions; for a
            // 1936 px page, a 96.8 px drag shifts it by 0.05.
            centerXFraction = viewCenterXFraction()
                    - dx / Math.max(1f, bounds.width());
        }
        if (dy != 0f) {
            centerYFraction = viewCenterYFraction()
                    - dy / Math.max(1f, bounds.height());
        }
        // Layout clamps the page position, so the centre is then read back from the clamped bounds
        // to match what is shown.
        layoutPage();
        // An axis that did not move keeps its stored fraction rather than the value derived from
        // the bounds.
        if (dx != 0f) {
            centerXFraction = viewCenterXFraction();
        }
        if (dy != 0f) {
            centerYFraction = viewCenterYFraction();
        }
        invalidate();
    }

    public final void notifyViewport() {
        if (listener != null) {
            listener.onViewport(zoom, centerXFraction, centerYFraction);
        }
    }

    public final float viewCenterXFraction() {
        // Page fraction under the view centre; Math.max guards against a zero-width page.
        float fraction = (0.5f * getWidth() - pageBounds.left)
                / Math.max(1f, pageBounds.width());
        return clamp01(fraction);
    }

    public final float viewCenterYFraction() {
        float fraction = (0.5f * getHeight() - pageBounds.top)
                / Math.max(1f, pageBounds.height());
        return clamp01(fraction);
    }

    /**
     * Points outside the page are clamped onto its edge.
     */
    public final float pageFractionX(float x) {
        return clamp01((x - pageBounds.left) / pageBounds.width());
    }

    public final float pageFractionY(float y) {
        return clamp01((y - pageBounds.top) / pageBounds.height());
    }

    public final float toViewX(float page) {
        return pageBounds.left + page * pageBounds.width();
    }

    public final float toViewY(float page) {
        return pageBounds.top + page * pageBounds.height();
    }

    public final float[] toPointArray() {
        // Unboxes the point list into an x, y array as used by PdfEditorMark and drawStroke.
        float[] data = new float[points.size()];
        for (int i = 0; i < data.length; i++) data[i] = points.get(i);
        return data;
    }

    public final void clearSelection() {
        points.clear();
        selecting = false;
        // Redraws so the selection preview disappears.
        invalidate();
    }
}
