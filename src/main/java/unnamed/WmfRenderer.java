/*
 * Validates a Windows vector picture, either the 16-bit or the 32-bit record format, and replays a
 * small subset of its drawing records onto an Android bitmap, returning null for anything outside
 * that subset. render builds one renderer, runs parseEmf or parseWmf, and keeps the bitmap only
 * when parsing reached the closing record and at least one shape was drawn. Both parsers walk the
 * records in order. They update the shared DrawState (pen, brush, current position, fill mode,
 * clip), the object table and the saved-state stack, and they send geometry through drawShape,
 * lineTo and drawPolyPath to drawPath. drawPath creates the bitmap and canvas lazily on the first
 * draw, so the origin and size must be known before any drawing record. Every bound check throws
 * through unsupported(), and render turns that into a null result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

import net.telrario.officereader.ui.edit.RtfImagePreviewRenderer;

public final class WmfRenderer {
    /**
     * Created by drawPath on the first draw. render recycles it unless it is handed to the caller.
     */
    public Bitmap bitmap;
    public Canvas canvas;
    /**
     * A System.nanoTime() value. Work stops once the clock reaches it.
     */
    public final long deadline;
    public final byte[] data;
    /**
     * The live drawing state that records change. saveState pushes copies of it, and restoreState
     * replaces it with a saved entry.
     */
    public DrawState state;
    /**
     * The object table, sized from the file header and filled by storeObject. Slots are cleared
     * again by deleteObject.
     */
    public PenStyle[] objects;
    /**
     * Counts drawPath calls. It is capped at 4096 per picture, and a result of zero makes render
     * discard the bitmap.
     */
    public int drawCount;
    /**
     * Running total of points passed through checkPointStorage across the whole picture, capped at
     * 65536.
     */
    public int storageUsed;
    /**
     * The logical window that is scaled onto the bitmap. originX and originY are translated to the
     * top-left corner, and width and height must both be positive before the first draw.
     */
    public float originX;
    public float originY;
    public float width;
    public float height;
    /**
     * Saved DrawState entries, at most 32, with the newest at the end.
     */
    public final ArrayList stateStack = new ArrayList();
    /**
     * One paint shared by every draw. drawPath resets its style, colour and stroke width before
     * each use.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WmfRenderer(long deadline, byte[] data) {
        // Default state: a black pen of width 0, a white brush and fill mode 1, which drawPath
        // maps to even-odd filling.
        DrawState drawState = new DrawState();
        drawState.pen = new PenStyle(Color.BLACK, 0.0f, true, false);
        drawState.brush = new PenStyle(Color.WHITE, 0.0f, false, false);
        drawState.fillMode = 1;
        this.state = drawState;
        this.data = data;
        this.deadline = deadline;
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Returns a bitmap only when the input is at most 4 MiB, the deadline has not passed, the
     * parser returns true and at least one draw happened; every other outcome returns null.
     * RuntimeExceptions, including the IllegalArgumentException from unsupported(), also give
     * null. Any other Throwable is rethrown after the partial bitmap is recycled.
     */
    public static Bitmap render(byte[] data, boolean isEmf, long deadline) {
        WmfRenderer wmfRenderer = new WmfRenderer(deadline, data);
        try {
            if (data.length <= 4194304 && !wmfRenderer.isTimedOut()) {
                boolean parsed;
                if (isEmf) {
                    parsed = wmfRenderer.parseEmf();
                } else {
                    parsed = wmfRenderer.parseWmf();
                }
                if (parsed && !wmfRenderer.isTimedOut()) {
                    Bitmap bitmap = wmfRenderer.bitmap;
                    if (bitmap != null && wmfRenderer.drawCount != 0) {
                        // hand the bitmap to the caller instead of recycling it
                        wmfRenderer.bitmap = null;
                        return bitmap;
                    }
                }
            }
        } catch (RuntimeException e) {
            if (wmfRenderer.bitmap != null) {
                wmfRenderer.bitmap.recycle();
            }
            return null;
        } catch (Throwable th) {
            if (wmfRenderer.bitmap != null) {
                wmfRenderer.bitmap.recycle();
            }
            throw th;
        }
        // Reached when parsing failed or drew nothing, so the half-built bitmap is released.
        if (wmfRenderer.bitmap != null) {
            wmfRenderer.bitmap.recycle();
        }
        return null;
    }

    public boolean isTimedOut() {
        // The deadline is compared by subtraction, the usual System.nanoTime idiom, so the result
        // stays correct if the clock value wraps. An interrupted thread also counts as timed out.
        return Thread.currentThread().isInterrupted() || System.nanoTime() - this.deadline >= 0;
    }

    /**
     * The only place that touches the byte array. Every wider reader goes through here, so any
     * read past either end throws unsupported() instead of an index exception.
     */
    public int readUnsignedByte(int offset) {
        if (offset < 0 || offset >= this.data.length) {
            throw unsupported();
        }
        return this.data[offset] & 255;
    }

    public int readUnsignedShort(int offset) {
        // Little-endian: bytes 0x34, 0x12 give 0x1234.
        return readUnsignedByte(offset) | (readUnsignedByte(offset + 1) << 8);
    }

    public long readUnsignedInt(int offset) {
        // Returned as a long so values of 2^31 and above stay positive. Callers cast to int where
        // a signed value is wanted.
        return readUnsignedShort(offset) | ((long) readUnsignedShort(offset + 2) << 16);
    }

    /**
     * Reads three colour bytes and requires the fourth byte to be zero. The byte at offset goes to
     * the red position (shifted by 16), then green, then blue, and the alpha byte is set fully
     * opaque.
     */
    public int readColor(int offset) {
        if (readUnsignedByte(offset + 3) != 0) {
            throw unsupported();
        }
        return (-16777216) | (readUnsignedByte(offset) << 16) | (readUnsignedByte(offset + 1) << 8) | readUnsignedByte(offset + 2);
    }

    public static IllegalArgumentException unsupported() {
        return new IllegalArgumentException("Unsupported RTF vector preview");
    }

    public static void checkRecordSize(long size, long expected) {
        if (size != expected) {
            throw unsupported();
        }
    }

    public static void checkCoordinate(float value) {
        // Rejects NaN, infinity and any magnitude above 16,777,216. Coordinates, corner sizes and
        // bounds derived from the file all pass through this check.
        if (Float.isNaN(value) || Float.isInfinite(value) || Math.abs(value) > 1.6777216E7f) {
            throw unsupported();
        }
    }

    public static void checkPositive(float value) {
        // Written as !(value > 0) so that NaN is rejected along with zero and negative values.
        if (!(value > 0.0f) || value > 1.6777216E7f) {
            throw unsupported();
        }
    }

    /**
     * Requires an ordered rectangle, with right ≥ left and bottom ≥ top. Mirrored rectangles throw
     * rather than being normalised.
     */
    public static RectF makeRect(float left, float top, float right, float bottom) {
        checkCoordinate(left);
        checkCoordinate(top);
        checkCoordinate(right);
        checkCoordinate(bottom);
        if (right < left || bottom < top) {
            throw unsupported();
        }
        return new RectF(left, top, right, bottom);
    }

    public float readCoordinate(int offset, boolean is16Bit) {
        int value;
        if (is16Bit) {
            // The short cast sign-extends 16-bit values, so 0xFFFF becomes -1. The 32-bit branch
            // gets its sign from the int cast.
            value = (short) readUnsignedShort(offset);
        } else {
            value = (int) readUnsignedInt(offset);
        }
        checkCoordinate(value);
        return value;
    }

    public static PenStyle createPen(int style, int width, int widthY, int color) {
        // Only styles 0 and 5 are accepted, and style 5 produces a pen that drawPath skips. The
        // second width argument must be 0, and the first must lie in 0..16,777,216.
        if (style != 0 && style != 5 || width < 0 || widthY != 0 || width > 16777216) {
            throw unsupported();
        }
        return new PenStyle(color, width, true, style == 5);
    }

    public void checkPointStorage(int count, int minimum) {
        // Each call allows between minimum and 4096 points, and the running total may not pass
        // 65536. For example, with storageUsed at 65000 a count of 600 is rejected because only
        // 536 remain.
        if (count < minimum || count > 4096 || count > 65536 - this.storageUsed) {
            throw unsupported();
        }
        this.storageUsed += count;
    }

    public void storeObject(int index, PenStyle penStyle) {
        // An index of -1 means the first empty slot, which the 16-bit parser uses. Explicit
        // indices must name an empty slot from 1 upward, so slot 0 can only be filled through -1.
        if (index == -1) {
            for (int slot = 0; slot < this.objects.length; slot++) {
                if (this.objects[slot] == null) {
                    this.objects[slot] = penStyle;
                    return;
                }
            }
            throw unsupported();
        }
        if (index <= 0 || index >= this.objects.length || this.objects[index] != null) {
            throw unsupported();
        }
        this.objects[index] = penStyle;
    }

    public void selectObject(int index, boolean isEmf) {
        PenStyle penStyle;
        // A stock object is flagged by the sign bit in the 32-bit format and by bit 15 in the
        // 16-bit format. Any other value is an index into the object table.
        if (isEmf ? index < 0 : (index & 0x8000) != 0) {
            // stock object
            int stockIndex = isEmf ? index & 2147483647 : index & 0x7fff;
            // Only stock indices 0, 4 and 5 (brushes coloured from the table, with 5 marked as
            // empty) and 6 to 8 (pens, where 6 is white, 7 and 8 are black, and 8 is empty) are
            // accepted. Every other stock index throws.
            if (stockIndex == 0 || stockIndex == 4 || stockIndex == 5) {
                int[] stockColors = new int[]{-1, -4144960, -8355712, -12566464, -16777216, -1};
                penStyle = new PenStyle(stockColors[stockIndex], 0.0f, false, stockIndex == 5);
            } else if (stockIndex < 6 || stockIndex > 8) {
                throw unsupported();
            } else {
                penStyle = new PenStyle(stockIndex == 6 ? Color.WHITE : Color.BLACK, 0.0f, true, stockIndex == 8);
            }
        } else {
            if (index < 0 || index >= this.objects.length) {
                throw unsupported();
            }
            penStyle = this.objects[index];
            if (penStyle == null) {
                throw unsupported();
            }
        }
        // The entry's isPen flag decides whether it replaces the current pen or the current brush.
        if (penStyle.isPen) {
            this.state.pen = penStyle;
        } else {
            this.state.brush = penStyle;
        }
    }

    public void deleteObject(int index) {
        if (index < 0 || index >= this.objects.length || this.objects[index] == null) {
            throw unsupported();
        }
        PenStyle penStyle = this.objects[index];
        // An object still selected in the live state or in any saved state cannot be deleted, so
        // restoring a saved state never brings back a deleted entry.
        if (this.state.pen == penStyle || this.state.brush == penStyle) {
            throw unsupported();
        }
        Iterator it = this.stateStack.iterator();
        while (it.hasNext()) {
            DrawState drawState = (DrawState) it.next();
            if (drawState.pen == penStyle || drawState.brush == penStyle) {
                throw unsupported();
            }
        }
        this.objects[index] = null;
    }

    public void saveState() {
        // The stack is limited to 32 entries, which bounds the memory that repeated save records
        // can use.
        if (this.stateStack.size() >= 32) {
            throw unsupported();
        }
        DrawState drawState = this.state;
        DrawState drawState2 = new DrawState();
        drawState2.pen = new PenStyle(Color.BLACK, 0.0f, true, false);
        drawState2.brush = new PenStyle(Color.WHITE, 0.0f, false, false);
        drawState2.fillMode = 1;
        // The defaults above are overwritten at once. Pen and brush are shared by reference, but
        // the clip is copied because clip records intersect this.state.clip in place and would
        // otherwise change the saved copy as well.
        drawState2.pen = drawState.pen;
        drawState2.brush = drawState.brush;
        drawState2.x = drawState.x;
        drawState2.y = drawState.y;
        drawState2.fillMode = drawState.fillMode;
        drawState2.clip = drawState.clip == null ? null : new RectF(drawState.clip);
        this.stateStack.add(drawState2);
    }

    public void restoreState(int depth) {
        // The depth must be negative and count back from the top of the stack. With 3 saved
        // entries, -1 restores index 2 and -3 restores index 0. Integer.MIN_VALUE is excluded
        // because negating it overflows.
        if (depth >= 0 || depth == Integer.MIN_VALUE || (-depth) > this.stateStack.size()) {
            throw unsupported();
        }
        int index = depth + this.stateStack.size();
        // The saved entry itself becomes the live state. The loop then shrinks the stack until its
        // size equals the index, so the restored entry and everything above it leave the stack.
        this.state = (DrawState) this.stateStack.get(index);
        while (this.stateStack.size() > index) {
            ListUtils.removeLast(1, this.stateStack);
        }
    }

    /**
     * Strokes a single segment from the current position with fill disabled, then moves the
     * current position to the end point.
     */
    public void lineTo(float x, float y) {
        checkCoordinate(x);
        checkCoordinate(y);
        Path path = new Path();
        path.moveTo(this.state.x, this.state.y);
        path.lineTo(x, y);
        drawPath(path, false);
        this.state.x = x;
        this.state.y = y;
    }

    /**
     * Shape 1 is an ellipse, shape 2 a rounded rectangle, and any other value a plain rectangle.
     * The corner sizes are full ellipse dimensions, so they are halved into radii. For example, 20
     * by 10 becomes radii of 10 and 5.
     */
    public void drawShape(float left, float top, float right, float bottom, float cornerWidth, float cornerHeight, int shape) {
        RectF rect = makeRect(left, top, right, bottom);
        if (cornerWidth < 0.0f || cornerHeight < 0.0f) {
            throw unsupported();
        }
        checkCoordinate(cornerWidth);
        checkCoordinate(cornerHeight);
        Path path = new Path();
        if (shape == 1) {
            path.addOval(rect, Path.Direction.CW);
        } else if (shape == 2) {
            path.addRoundRect(rect, cornerWidth / 2.0f, cornerHeight / 2.0f, Path.Direction.CW);
        } else {
            path.addRect(rect, Path.Direction.CW);
        }
        drawPath(path, true);
    }

    /**
     * Reads points from the byte array into the path. 16-bit points take 4 bytes and 32-bit points
     * take 8, with y stored n bytes after x. Unless skipFirstMoveTo is set, point 0 starts a new
     * subpath. In Bézier mode each step consumes three points as control, control and end.
     */
    public void appendPoints(Path path, int firstArrayIndex, int pointCount, boolean is16Bit, boolean closed, boolean hasBezier, boolean skipFirstMoveTo) {
        int pointSize = is16Bit ? 4 : 8;
        int n = pointSize / 2;
        int point = skipFirstMoveTo ? 0 : 1;
        if (!skipFirstMoveTo) {
            path.moveTo(readCoordinate(firstArrayIndex, is16Bit), readCoordinate(firstArrayIndex + n, is16Bit));
        }
        while (point < pointCount) {
            // Checked once per point or curve, so a long point list can still be stopped by the
            // deadline.
            if (isTimedOut()) {
                throw unsupported();
            }
            int baseType = (point * pointSize) + firstArrayIndex;
            if (hasBezier) {
                path.cubicTo(readCoordinate(baseType, is16Bit), readCoordinate(baseType + n, is16Bit), readCoordinate(baseType + pointSize, is16Bit), readCoordinate(baseType + pointSize + n, is16Bit), readCoordinate(baseType + (pointSize * 2), is16Bit), readCoordinate(baseType + n + (pointSize * 2), is16Bit));
                point += 3;
            } else {
                path.lineTo(readCoordinate(baseType, is16Bit), readCoordinate(baseType + n, is16Bit));
                point++;
            }
        }
        if (closed) {
            path.close();
        }
    }

    public void drawPolyPath(int offset, int count, boolean is16Bit, boolean closed, boolean hasBezier, boolean skipFirstMoveTo) {
        // Open figures need at least 2 points and closed ones at least 3. This check also counts
        // the points against the picture-wide total.
        checkPointStorage(count, closed ? 3 : 2);
        // When the path starts at the current position, the Bézier count must be a multiple of 3.
        // Otherwise it is one start point plus groups of 3, so 4, 7 and 10 are valid and 5 is not.
        if (hasBezier && (skipFirstMoveTo ? count % 3 != 0 : count < 4 || (count - 1) % 3 != 0)) {
            throw unsupported();
        }
        Path path = new Path();
        if (skipFirstMoveTo) {
            path.moveTo(this.state.x, this.state.y);
        }
        appendPoints(path, offset, count, is16Bit, closed, hasBezier, skipFirstMoveTo);
        drawPath(path, closed);
        // Only figures that continue from the current position move it. For 5 points in 32-bit
        // form, lastPointOffset is 32, so the new x is read at offset+32 and y at offset+36.
        if (skipFirstMoveTo) {
            int lastPointOffset = (count - 1) * (is16Bit ? 4 : 8);
            this.state.x = readCoordinate(offset + lastPointOffset, is16Bit);
            this.state.y = readCoordinate(offset + (is16Bit ? 2 : 4) + lastPointOffset, is16Bit);
        }
    }

    public void drawPath(Path path, boolean fill) {
        if (isTimedOut() || this.drawCount >= 4096) {
            throw unsupported();
        }
        // The first draw fixes the bitmap size. The scale is capped at 1, at a 2048-pixel long
        // side and at about 2,000,000 pixels in total. For example, a 4000 by 1000 window gives a
        // scale of min(0.512, 0.707) = 0.512, a 2048 by 512 bitmap and a canvas scale of 0.512. A
        // 100 by 50 window stays at 1:1.
        if (this.canvas == null) {
            checkPositive(this.width);
            checkPositive(this.height);
            double min2 = Math.min(1.0d, Math.min(2048.0d / this.width, 2048.0d / this.height));
            double min1 = Math.sqrt(2.0E6d / ((double) this.width * this.height));
            double min4 = Math.min(min2, min1);
            int max = Math.max(1, (int) Math.floor(min4 * this.width));
            int max2 = Math.max(1, (int) Math.floor(min4 * this.height));
            if ((long) max * max2 > 2000000L) {
                throw unsupported();
            }
            this.bitmap = Bitmap.createBitmap(max, max2, Bitmap.Config.ARGB_8888);
            this.bitmap.eraseColor(Color.WHITE);
            this.canvas = new Canvas(this.bitmap);
            // A single uniform scale is taken, the smaller of the two axis ratios after flooring,
            // so the aspect ratio is kept. The translate then maps the window origin onto the
            // bitmap's top-left corner.
            float min4f = (float) Math.min((double) max / this.width, (double) max2 / this.height);
            this.canvas.scale(min4f, min4f);
            this.canvas.translate(-this.originX, -this.originY);
        }
        this.drawCount++;
        // Fill mode 1 maps to even-odd and every other value to winding. This applies to strokes
        // too, but only fills depend on it.
        path.setFillType(this.state.fillMode == 1 ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
        // The clip is applied inside a save/restore pair so that it does not carry over to later
        // draws that have a different clip.
        int save = this.canvas.save();
        try {
            if (this.state.clip != null) {
                this.canvas.clipRect(this.state.clip);
            }
            Paint localPaint = this.paint;
            // The fill is drawn before the stroke so the outline stays on top. Entries marked
            // empty are skipped, so a shape with an empty brush and pen draws nothing but is still
            // counted.
            if (fill && !this.state.brush.isNull) {
                localPaint.setStyle(Paint.Style.FILL);
                localPaint.setColor(this.state.brush.color);
                this.canvas.drawPath(path, localPaint);
            }
            if (!this.state.pen.isNull) {
                localPaint.setStyle(Paint.Style.STROKE);
                localPaint.setColor(this.state.pen.color);
                float width = this.state.pen.width;
                // A width of 0 gives Android's hairline stroke, which is one pixel wide whatever
                // the canvas scale.
                localPaint.setStrokeWidth(width == 0 ? 0.0f : width);
                this.canvas.drawPath(path, localPaint);
            }
        } finally {
            this.canvas.restoreToCount(save);
        }
    }

    public boolean parseEmf() {
        // The header must start with type 1, declare a size between 88 and the data length that is
        // a multiple of 4, carry the expected signature at 40 and the exact data length at 48, and
        // give an object count of 1 to 1024 at 56.
        if (this.data.length < 88 || readUnsignedInt(0) != 1L || readUnsignedInt(4) < 88L || readUnsignedInt(4) > this.data.length
                || (readUnsignedInt(4) & 3L) != 0L || readUnsignedInt(40) != 1179469088L || readUnsignedInt(48) != this.data.length
                || readUnsignedShort(56) == 0 || readUnsignedShort(56) > 1024) {
            return false;
        }
        this.objects = new PenStyle[readUnsignedShort(56)];
        // The bounds at 8 to 20 are signed left, top, right and bottom. The width and height are
        // computed through long so the subtraction cannot overflow. For example, left 100 and
        // right 300 give a width of 200.
        float left = (int) readUnsignedInt(8);
        checkCoordinate(left);
        this.originX = left;
        float top = (int) readUnsignedInt(12);
        checkCoordinate(top);
        this.originY = top;
        this.width = (long) (int) readUnsignedInt(16) - (int) readUnsignedInt(8);
        this.height = (long) (int) readUnsignedInt(20) - (int) readUnsignedInt(12);
        checkPositive(this.width);
        checkPositive(this.height);
        // Records start right after the declared header size. The loop needs at least 8 bytes left
        // for the type and size of each record.
        int offset = (int) readUnsignedInt(4);
        int recordIndex = 1;
        while (offset <= this.data.length - 8) {
            int nextIndex = recordIndex + 1;
            // recordIndex counts records from 1 and is limited to 16384 per picture.
            if (recordIndex >= 16384 || isTimedOut()) {
                return false;
            }
            long recordSize = readUnsignedInt(offset + 4);
            long recordType = readUnsignedInt(offset);
            if (recordSize < 8L || (recordSize & 3L) != 0L) {
                return false;
            }
            // Compared as a remaining length rather than as offset + size, so the check cannot
            // overflow an int.
            if (recordSize > this.data.length - offset) {
                return false;
            }
            int size = (int) recordSize;
            int next = offset + size;
            int params = offset + 8;
            // nextIndex counts the header plus every record up to and including this one. Header,
            // three drawing records and this closing record give 5, which must match the count
            // stored at 52.
            if (recordType == 14L) {
                // the last record has to end the data and carry the record count
                return recordSize >= 20L && next == this.data.length && readUnsignedInt(52) == nextIndex;
            }
            switch ((int) recordType) {
                // Each fixed-size record is checked for its exact length before any parameter is
                // read. This one accepts only the value 1.
                case 17:
                    checkRecordSize(recordSize, 12L);
                    if (readUnsignedInt(params) != 1L) {
                        return false;
                    }
                    break;
                case 19: {
                    checkRecordSize(recordSize, 12L);
                    int fillMode = (int) readUnsignedInt(params);
                    if (fillMode != 1 && fillMode != 2) {
                        throw unsupported();
                    }
                    this.state.fillMode = fillMode;
                    break;
                }
                case 20:
                    checkRecordSize(recordSize, 12L);
                    if (readUnsignedInt(params) != 13L) {
                        return false;
                    }
                    break;
                case 27: {
                    checkRecordSize(recordSize, 16L);
                    float x = (int) readUnsignedInt(params);
                    float y = (int) readUnsignedInt(offset + 12);
                    checkCoordinate(x);
                    checkCoordinate(y);
                    DrawState state = this.state;
                    state.x = x;
                    state.y = y;
                    break;
                }
                case 30: {
                    checkRecordSize(recordSize, 24L);
                    RectF rect = makeRect((int) readUnsignedInt(params), (int) readUnsignedInt(offset + 12), (int) readUnsignedInt(offset + 16), (int) readUnsignedInt(offset + 20));
                    if (this.state.clip == null) {
                        this.state.clip = rect;
                    } else if (!this.state.clip.intersect(rect)) {
                        this.state.clip.setEmpty();
                    }
                    break;
                }
                case 33:
                    checkRecordSize(recordSize, 8L);
                    saveState();
                    break;
                case 34:
                    checkRecordSize(recordSize, 12L);
                    // The depth is read as a signed int, so it arrives as the negative count that
                    // restoreState expects.
                    restoreState((int) readUnsignedInt(params));
                    break;
                case 37:
                    checkRecordSize(recordSize, 12L);
                    selectObject((int) readUnsignedInt(params), true);
                    break;
                case 38:
                    checkRecordSize(recordSize, 28L);
                    // Parameters in order: table index, style, x width, y width (which must be 0)
                    // and colour.
                    storeObject((int) readUnsignedInt(params), createPen((int) readUnsignedInt(offset + 12), (int) readUnsignedInt(offset + 16), (int) readUnsignedInt(offset + 20), readColor(offset + 24)));
                    break;
                case 39: {
                    checkRecordSize(recordSize, 24L);
                    int index = (int) readUnsignedInt(params);
                    int brushStyle = (int) readUnsignedInt(offset + 12);
                    int color = readColor(offset + 16);
                    int hatch = (int) readUnsignedInt(offset + 20);
                    // Brush style 0 gives a solid brush and style 1 an empty one. Any hatch value
                    // other than 0 is rejected.
                    if (brushStyle != 0 && brushStyle != 1 || hatch != 0) {
                        throw unsupported();
                    }
                    storeObject(index, new PenStyle(color, 0.0f, false, brushStyle == 1));
                    break;
                }
                case 40:
                    checkRecordSize(recordSize, 12L);
                    deleteObject((int) readUnsignedInt(params));
                    break;
                case 42:
                case 43: {
                    checkRecordSize(recordSize, 24L);
                    // Type 42 draws an ellipse (shape 1) and type 43 a rectangle (shape 0).
                    int shape = recordType == 42L ? 1 : 0;
                    drawShape((int) readUnsignedInt(params), (int) readUnsignedInt(offset + 12), (int) readUnsignedInt(offset + 16), (int) readUnsignedInt(offset + 20), 0.0f, 0.0f, shape);
                    break;
                }
                case 44:
                    checkRecordSize(recordSize, 32L);
                    drawShape((int) readUnsignedInt(params), (int) readUnsignedInt(offset + 12), (int) readUnsignedInt(offset + 16), (int) readUnsignedInt(offset + 20), (int) readUnsignedInt(offset + 24), (int) readUnsignedInt(offset + 28), 2);
                    break;
                case 54:
                    checkRecordSize(recordSize, 16L);
                    lineTo((int) readUnsignedInt(params), (int) readUnsignedInt(offset + 12));
                    break;
                case 70:
                    // This record draws nothing. It is accepted only when
                    // RtfImagePreviewRenderer.isPlainRecord approves it, and otherwise parsing
                    // fails.
                    if (!RtfImagePreviewRenderer.isPlainRecord(offset, size, this.data)) {
                        return false;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 85:
                case 86:
                case 87:
                case 88:
                case 89: {
                    // Layout: 8 bytes of type and size, 16 bytes of bounds that are not read, a
                    // point count at +24 and the points from +28. Types 85 and above use 16-bit
                    // points. Types 2, 5, 85 and 88 are Bézier, and types 5, 6, 88 and 89 continue
                    // from the current position.
                    if (recordSize < 28L) {
                        return false;
                    }
                    boolean is16Bit = recordType >= 85L;
                    boolean hasBezier = recordType == 2L || recordType == 5L || recordType == 85L || recordType == 88L;
                    boolean continuesPath = recordType == 5L || recordType == 6L || recordType == 88L || recordType == 89L;
                    int count = (int) readUnsignedInt(offset + 24);
                    // The size must match the count exactly. Three 32-bit points need 3*8 + 28 =
                    // 52 bytes.
                    checkRecordSize(recordSize, (long) count * (is16Bit ? 4 : 8) + 28L);
                    boolean closed = recordType == 3L || recordType == 86L;
                    drawPolyPath(offset + 28, count, is16Bit, closed, hasBezier, continuesPath);
                    break;
                }
                case 7:
                case 8:
                case 90:
                case 91: {
                    if (recordSize < 32L) {
                        return false;
                    }
                    boolean is16Bit = recordType >= 90L;
                    boolean closed = recordType == 8L || recordType == 91L;
                    int polyCount = (int) readUnsignedInt(offset + 24);
                    int pointTotal = (int) readUnsignedInt(offset + 28);
                    int pointSize = is16Bit ? 4 : 8;
                    // Layout: a polygon count at +24, a total point count at +28, one 4-byte count
                    // per polygon from +32, then all the points. Two 16-bit polygons of 3 and 4
                    // points need 7*4 + 2*4 + 32 = 68 bytes.
                    if (polyCount <= 0 || polyCount > 65536 || pointTotal < 0 || pointTotal > 4096) {
                        return false;
                    }
                    checkRecordSize(recordSize, (long) pointTotal * pointSize + (((long) polyCount << 2) + 32L));
                    int countsOffset = offset + 32;
                    int pointsOffset = (polyCount << 2) + countsOffset;
                    Path path = new Path();
                    int used = 0;
                    // Every sub-figure goes into one path and is drawn with a single drawPath
                    // call. The per-polygon counts must add up exactly to the declared total.
                    for (int poly = 0; poly < polyCount; poly++) {
                        int count = (int) readUnsignedInt((poly << 2) + countsOffset);
                        checkPointStorage(count, closed ? 3 : 2);
                        if (count > pointTotal - used) {
                            return false;
                        }
                        appendPoints(path, used * pointSize + pointsOffset, count, is16Bit, closed, false, false);
                        used += count;
                    }
                    if (used != pointTotal) {
                        return false;
                    }
                    drawPath(path, closed);
                    break;
                }
                default:
                    return false;
            }
            offset = next;
            recordIndex = nextIndex;
        }
        // Running out of data without a closing record counts as failure.
        return false;
    }

    public boolean parseWmf() {
        int headerStart, storageCount, recordEnd, size;
        long recordSize;
        if (this.data.length < 18) {
            return false;
        }
        headerStart = 0;
        // A 22-byte prefix is recognised by the value of its first four bytes. It supplies the
        // bounds, and the standard 18-byte header follows it.
        if (readUnsignedInt(0) == 2596720087L) {
            headerStart = 22;
        }
        if (this.data.length - headerStart < 18) {
            return false;
        }
        // The header checks are: type 1 or 2, a header size of 9 words, version 0x100 or 0x300, a
        // file size in words that equals the remaining length, and at most 1024 objects.
        if (readUnsignedShort(headerStart + 0) < 1 || readUnsignedShort(0 + headerStart) > 2) {
            return false;
        }
        if (readUnsignedShort(headerStart + 2) != 9) {
            return false;
        }
        if (readUnsignedShort(headerStart + 4) != 0x100 && readUnsignedShort(headerStart + 4) != 0x300) {
            return false;
        }
        long fileSize = readUnsignedInt(headerStart + 6) << 1;
        if (this.data.length - headerStart != fileSize) {
            return false;
        }
        if (readUnsignedShort(10 + headerStart) > 1024) {
            return false;
        }
        this.objects = new PenStyle[readUnsignedShort(10 + headerStart)];
        if (headerStart != 0) {
            // The prefix is protected by an XOR of its first ten 16-bit words, which must equal
            // the word at 20. The word at 14 must be nonzero.
            int checksum = 0, k = 0;
            while (k < 20) {
                checksum ^= readUnsignedShort(k);
                k += 2;
            }
            if (checksum != readUnsignedShort(20) || readUnsignedShort(14) == 0) {
                return false;
            }
            // Without the prefix, width and height stay 0 until an extent record sets them, and
            // drawPath's checkPositive rejects any draw before that.
            this.originX = (short) readUnsignedShort(6);
            this.originY = (short) readUnsignedShort(8);
            this.width = (short) readUnsignedShort(10) - this.originX;
            this.height = (short) readUnsignedShort(12) - this.originY;
        }
        int pos = headerStart + 18;
        int recordCount = 0;
        while (pos <= this.data.length - 6) {
            if (recordCount >= 16384 || isTimedOut()) {
                return false;
            }
            recordCount++;
            // Record sizes are in words. The 6-byte minimum covers the size and function fields,
            // and pos then points at the parameters.
            recordSize = readUnsignedInt(pos) << 1;
            if (recordSize < 6 || recordSize > this.data.length - pos) {
                return false;
            }
            recordEnd = (int) recordSize + pos;
            pos += 6;
            int function = readUnsignedShort(pos - 2);
            switch (function) {
                case 0:
                    // The closing record must be exactly 6 bytes long and end exactly at the end
                    // of the data.
                    return recordSize == 6 && recordEnd == this.data.length;
                case 30:
                    checkRecordSize(recordSize, 6L);
                    saveState();
                    break;
                case 259:
                    checkRecordSize(recordSize, 8L);
                    // Accepted only before any drawing and with no saved state, and only with the
                    // values 1 or 8.
                    if (this.drawCount != 0 || !this.stateStack.isEmpty()
                            || (readUnsignedShort(pos) != 1 && readUnsignedShort(pos) != 8)) {
                        return false;
                    }
                    break;
                case 260:
                    checkRecordSize(recordSize, 8L);
                    if (readUnsignedShort(pos) != 13) {
                        return false;
                    }
                    break;
                case 262:
                    checkRecordSize(recordSize, 8L);
                    // storageCount is reused here to hold the fill mode, which must be 1 or 2.
                    storageCount = readUnsignedShort(pos);
                    if (storageCount != 1 && storageCount != 2) {
                        throw unsupported();
                    }
                    this.state.fillMode = storageCount;
                    break;
                case 295:
                    checkRecordSize(recordSize, 8L);
                    // The depth is read as a signed short, so 0xFFFF gives -1.
                    restoreState((short) readUnsignedShort(pos));
                    break;
                case 301:
                    checkRecordSize(recordSize, 8L);
                    selectObject(readUnsignedShort(pos), false);
                    break;
                case 496:
                    checkRecordSize(recordSize, 8L);
                    deleteObject(readUnsignedShort(pos));
                    break;
                case 523:
                    checkRecordSize(recordSize, 10L);
                    // Origin and extent may change only before the first draw, because drawPath
                    // fixes the canvas transform at that point. Parameters are stored last-first,
                    // so y comes before x.
                    if (this.drawCount != 0 || !this.stateStack.isEmpty()) {
                        return false;
                    }
                    this.originY = (short) readUnsignedShort(pos);
                    this.originX = (short) readUnsignedShort(pos + 2);
                    break;
                case 524:
                    checkRecordSize(recordSize, 10L);
                    if (this.drawCount != 0 || !this.stateStack.isEmpty()) {
                        return false;
                    }
                    this.height = (short) readUnsignedShort(pos);
                    this.width = (short) readUnsignedShort(pos + 2);
                    checkPositive(this.width);
                    checkPositive(this.height);
                    break;
                case 531:
                    checkRecordSize(recordSize, 10L);
                    // Parameters are stored last-first, so the word at pos is y and the word at
                    // pos+2 is x.
                    lineTo(
                            (short) readUnsignedShort(pos + 2),
                            (short) readUnsignedShort(pos)
                            );
                    break;
                case 532:
                    checkRecordSize(recordSize, 10L);
                    float x = (short) readUnsignedShort(pos + 2);
                    float y = (short) readUnsignedShort(pos);
                    checkCoordinate(x);
                    checkCoordinate(y);
                    DrawState state = this.state;
                    state.x = x;
                    state.y = y;
                    break;
                case 762:
                    checkRecordSize(recordSize, 16L);
                    // The width is a signed short, so a negative width is rejected by createPen.
                    // The word at pos+4 must be 0.
                    storeObject(-1, createPen(
                            readUnsignedShort(pos),
                            (short) readUnsignedShort(pos + 2),
                            (short) readUnsignedShort(pos + 4),
                            readColor(pos + 6)));
                    break;
                case 764:
                    checkRecordSize(recordSize, 14L);
                    storageCount = readUnsignedShort(pos);
                    // Parameters: brush style at pos, colour at pos+2 and hatch at pos+6. Only
                    // solid or empty brushes with hatch 0 are accepted, and they go into the first
                    // free slot.
                    int color = readColor(pos + 2);
                    size = readUnsignedShort(pos + 6);
                    if ((storageCount == 0 || storageCount == 1) && size == 0) {
                        storeObject(-1, new PenStyle(color, 0.0f, false, storageCount == 1));
                        break;
                    } else {
                        throw unsupported();
                    }
                case 804:
                case 805:
                    if (recordSize < 8) {
                        return false;
                    }
                    // A point count followed by 16-bit points. 804 draws a closed, filled figure
                    // and 805 an open line. Five points need 5*4 + 8 = 28 bytes.
                    int pointCount = readUnsignedShort(pos);
                    checkRecordSize(recordSize, ((long) pointCount << 2) + 8);
                    drawPolyPath(pos + 2, pointCount, true, function == 804, false, false);
                    break;
                case 1046:
                    checkRecordSize(recordSize, 14L);
                    // The rectangle is stored as bottom, right, top, left, so the words are read
                    // in reverse to build left, top, right, bottom.
                    RectF rect = makeRect(
                            (short) readUnsignedShort(pos + 6),
                            (short) readUnsignedShort(pos + 4),
                            (short) readUnsignedShort(pos + 2),
                            (short) readUnsignedShort(pos));
                    if (this.state.clip == null) {
                        this.state.clip = rect;
                        break;
                    } else if (!this.state.clip.intersect(rect)) {
                        this.state.clip.setEmpty();
                    }
                    break;
                case 1048:
                case 1051:
                    checkRecordSize(recordSize, 14L);
                    // 1048 draws an ellipse and 1051 a plain rectangle.
                    int flag = function == 1048 ? 1 : 0;
                    drawShape(
                            (short) readUnsignedShort(pos + 6),
                            (short) readUnsignedShort(pos + 4),
                            (short) readUnsignedShort(pos + 2),
                            (short) readUnsignedShort(pos),
                            0.0f,
                            0.0f,
                            flag);
                    break;
                case 1336:
                    if (recordSize < 8) {
                        return false;
                    }
                    // Layout: a polygon count, one point count per polygon, then 16-bit points.
                    // Each polygon needs at least 3 points, their running sum may not pass 4096,
                    // and the points must end exactly at recordEnd.
                    storageCount = readUnsignedShort(pos);
                    size = pos + 2;
                    int offPts = size + (storageCount << 1);
                    if (storageCount == 0 || storageCount > 65536 || offPts > recordEnd) {
                        return false;
                    }
                    Path path17 = new Path();
                    path17.setFillType((this.state.fillMode == 1 ? Path.FillType.EVEN_ODD : Path.FillType.WINDING));
                    int total = 0;
                    for (int poly = 0; poly < storageCount; poly++) {
                        int polyPoints = readUnsignedShort(size + (poly << 1));
                        checkPointStorage(polyPoints, 3);
                        if (polyPoints > 4096 - total) {
                            return false;
                        }
                        total += polyPoints;
                        // Computed as a long so a large count cannot wrap around before it is
                        // compared with the record end.
                        if (offPts + ((long) polyPoints << 2) > recordEnd) {
                            return false;
                        }
                        appendPoints(path17, offPts, polyPoints, true, true, false, false);
                        offPts += polyPoints << 2;
                    }
                    if (offPts != recordEnd) {
                        return false;
                    }
                    drawPath(path17, true);
                    break;
                case 1564:
                    // Corner height is at pos and corner width at pos+2, followed by the rectangle
                    // words in reverse order, as in the clip record.
                    checkRecordSize(recordSize, 18L);
                    drawShape(
                            (short) readUnsignedShort(pos + 10),
                            (short) readUnsignedShort(pos + 8),
                            (short) readUnsignedShort(pos + 6),
                            (short) readUnsignedShort(pos + 4),
                            (short) readUnsignedShort(pos + 2),
                            (short) readUnsignedShort(pos),
                            2);
                    break;
                default:
                    return false;
            }
            pos = recordEnd;
        }
        return false;
    }
}
