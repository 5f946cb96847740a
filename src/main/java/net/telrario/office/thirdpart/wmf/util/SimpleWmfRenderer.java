/*
 * Rasterises a small subset of the Windows Metafile format from a file into an Android bitmap of
 * the requested size, or returns null when the file falls outside that subset. render reads the
 * optional placeable header, then the standard header, and then walks the records in order. Each
 * record may change a State (window origin and extent, current position, selected pen and brush),
 * the object table, or a stack of saved States. Only outlines and fills of lines, rectangles and
 * ellipses are drawn. The bitmap is returned only when an end record closes the metafile exactly
 * after something has been drawn; every other outcome recycles it in the finally block.
 */
package net.telrario.office.thirdpart.wmf.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Every rejected file yields null rather than an exception; IOException comes only from reads past
 * the end of the file or from interruption.
 */
final class SimpleWmfRenderer {
    /**
     * Caps the record loop, the SaveDC stack depth and the object-table size, so a crafted header
     * or record stream cannot loop or allocate without bound.
     */
    private static final int MAX_RECORDS = 100_000;
    private static final int MAX_SAVED_STATES = 32;
    private static final int MAX_OBJECTS = 1024;

    /**
     * Public wrapper over stock, returning a fresh Style for ids 0, 4, 5, 6, 7 and 8 and null for
     * any other id.
     */
    public static Style stockStyle(int index) {
        return stock(index);
    }

    public SimpleWmfRenderer() {}

    public static Bitmap render(String filePath, int width, int height) throws IOException {
        Bitmap bitmap = null;
        boolean complete = false;
        try (RandomAccessFile input = new RandomAccessFile(filePath, "r")) {
            long fileLength = input.length();
            // Limits the file to between 18 bytes (one standard header) and 64 MiB, and the bitmap
            // to two million pixels, before anything is allocated.
            if (fileLength < 18 || fileLength > 64L * 1024L * 1024L
                    || width <= 0 || height <= 0 || (long) width * (long) height > 2_000_000L) {
                return null;
            }

            State state = new State();
            long metaOffset = 0;
            // Placeable metafile header in front of the standard header
            if (u32(input) == 0x9AC6CDD7L) {
                // 40 bytes is the 22-byte placeable header plus the 18-byte standard header.
                if (fileLength < 40) {
                    return null;
                }
                input.seek(6);
                // The bounding box gives the initial mapping: origin at its top-left corner and
                // extent equal to its width and height, e.g. left 100, right 1100 gives ex 1000.
                state.ox = s16(input);
                state.oy = s16(input);
                state.ex = s16(input) - state.ox;
                state.ey = s16(input) - state.oy;
                // A zero in the word after the box, or an empty box, rejects the file.
                if (u16(input) == 0 || state.ex == 0 || state.ey == 0) {
                    return null;
                }
                metaOffset = 22;
            }

            input.seek(metaOffset);
            int type = u16(input);
            int headerWords = u16(input);
            int version = u16(input);
            // Both the size and the header length are counted in 16-bit words, hence the doubling
            // to bytes.
            long size = u32(input) * 2L;
            int maxObjects = u16(input);
            if ((type != 1 && type != 2) || headerWords != 9
                    || (version != 0x0100 && version != 0x0300)
                    || maxObjects > MAX_OBJECTS
                    || size < 18 || size > fileLength - metaOffset) {
                return null;
            }
            long end = metaOffset + size;
            // Handles are indices into this table, which is sized by the header's object count.
            Style[] objects = new Style[maxObjects];
            List<State> stateStack = new ArrayList<>();
            boolean drawn = false;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            long record = metaOffset + 18;
            int count = 0;
            // A record needs at least 6 bytes: a 4-byte word count and a 2-byte function number.
            while (count < MAX_RECORDS && record <= end - 6) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException("WMF rendering cancelled");
                }
                input.seek(record);
                long words = u32(input);
                long recordSize = words * 2L;
                int function = u16(input);
                // The declared size must also be consistent with the function's fixed parameter
                // count below, so every record is read in full and record always advances by a
                // positive, exact amount.
                if (recordSize < 6 || recordSize > end - record) {
                    return null;
                }

                int parameterCount = parameters(function);
                if (parameterCount < 0 || recordSize != 6 + parameterCount * 2L) {
                    return null;
                }

                int[] parameters = new int[parameterCount];
                for (int i = 0; i < parameters.length; i++) {
                    parameters[i] = s16(input);
                }
                switch (function) {
                    case 0x0000: // EOF: accepted only if something was drawn and it ends the metafile
                        if (!drawn || record + recordSize != end) {
                            return null;
                        }
                        complete = true;
                        return bitmap;
                    case 0x001E: // SaveDC
                        if (stateStack.size() >= MAX_SAVED_STATES) {
                            return null;
                        }
                        stateStack.add(new State(state));
                        break;
                    case 0x0127: { // RestoreDC: negative is relative, positive is absolute
                        // With three saved states, -1 gives index 2 (the most recent) and 1 gives
                        // index 0, which pops all three; zero and out-of-range values are
                        // rejected.
                        int index = parameters[0] < 0 ? stateStack.size() + parameters[0] : parameters[0] - 1;
                        if (parameters[0] == 0 || index < 0 || index >= stateStack.size()) {
                            return null;
                        }
                        // The saved State object itself becomes current; it is removed from the
                        // stack right after, so later changes to it cannot leak into another saved
                        // copy.
                        state = stateStack.get(index);
                        while (stateStack.size() > index) {
                            stateStack.remove(stateStack.size() - 1);
                        }
                        break;
                    }
                    case 0x012D: { // SelectObject: high bit marks a stock object
                        // Without the high bit, the value is a slot in the object table; a cleared
                        // or out-of-range slot rejects the file.
                        int handle = parameters[0] & 0xFFFF;
                        Style selected;
                        if ((parameters[0] & 0x8000) != 0) {
                            selected = stock(parameters[0] & 0x7FFF);
                        } else if (handle < maxObjects) {
                            selected = objects[handle];
                        } else {
                            selected = null;
                        }
                        if (selected == null) {
                            return null;
                        }
                        // Each Style records whether it is a pen, so selecting it replaces only
                        // the matching half of the state.
                        if (selected.pen) {
                            state.pen = selected;
                        } else {
                            state.brush = selected;
                        }
                        break;
                    }
                    case 0x01F0: { // DeleteObject
                        int handle = parameters[0] & 0xFFFF;
                        if (handle >= maxObjects || objects[handle] == null) {
                            return null;
                        }
                        objects[handle] = null;
                        break;
                    }
                    case 0x0103: // SetMapMode: only anisotropic
                        if (parameters[0] != 8) return null;
                        break;
                    case 0x0104: // SetROP2: only copy pen
                        if (parameters[0] != 13) return null;
                        break;
                    // Stores the window origin (y is the first parameter, x the second) used by
                    // State.x and State.y.
                    case 0x020B: state.oy = parameters[0]; state.ox = parameters[1]; break;
                    case 0x020C:
                        // A zero extent would divide by zero in the coordinate mapping, so it is
                        // refused here instead of at draw time.
                        if (parameters[0] == 0 || parameters[1] == 0) return null;
                        state.ey = parameters[0]; state.ex = parameters[1]; break;
                    // Moves the current position without drawing; LineTo then draws from it.
                    case 0x0214: state.y = parameters[0]; state.x = parameters[1]; break;
                    case 0x0213: { // LineTo
                        // Drawing before any extent has been set (no placeable header and no
                        // extent record) rejects the file.
                        if (!state.mapped()) return null;
                        if (!state.pen.none) {
                            pen(paint, state, width, height);
                            canvas.drawLine(state.x(state.x, width), state.y(state.y, height),
                                    state.x(parameters[1], width), state.y(parameters[0], height), paint);
                        }
                        state.y = parameters[0];
                        state.x = parameters[1];
                        drawn = true;
                        break;
                    }
                    case 0x02FA: { // CreatePenIndirect
                        int penStyle = parameters[0];
                        // Only two pen styles are accepted; style 5 gives a pen that draws
                        // nothing, and a colour whose high word has bits in its upper byte is
                        // rejected.
                        if (penStyle != 0 && penStyle != 5) return null;
                        if ((parameters[4] & 0xFF00) != 0) return null;
                        if (!insert(objects, new Style(true, penStyle == 5,
                                rgb(parameters[3], parameters[4]), Math.abs(parameters[1])))) {
                            return null;
                        }
                        break;
                    }
                    case 0x02FC: { // CreateBrushIndirect
                        int brushStyle = parameters[0];
                        if (brushStyle != 0 && brushStyle != 1) return null;
                        if ((parameters[2] & 0xFF00) != 0) return null;
                        if (!insert(objects, new Style(false, brushStyle == 1,
                                rgb(parameters[1], parameters[2]), 0))) {
                            return null;
                        }
                        break;
                    }
                    case 0x0418: case 0x041B: { // Ellipse, Rectangle
                        if (!state.mapped()) return null;
                        // The record stores the corners in reverse order, so the last two
                        // parameters give the first corner; min and max normalise the box when a
                        // negative extent flips an axis.
                        float x1 = state.x(parameters[3], width);
                        float y1 = state.y(parameters[2], height);
                        float x2 = state.x(parameters[1], width);
                        float y2 = state.y(parameters[0], height);
                        float left = Math.min(x1, x2);
                        float top = Math.min(y1, y2);
                        float right = Math.max(x1, x2);
                        float bottom = Math.max(y1, y2);
                        // The fill is drawn before the outline so the stroke stays on top.
                        if (!state.brush.none) {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(state.brush.color);
                            if (function == 0x041B) canvas.drawRect(left, top, right, bottom, paint);
                            else canvas.drawOval(left, top, right, bottom, paint);
                        }
                        if (!state.pen.none) {
                            pen(paint, state, width, height);
                            if (function == 0x041B) canvas.drawRect(left, top, right, bottom, paint);
                            else canvas.drawOval(left, top, right, bottom, paint);
                        }
                        drawn = true;
                        break;
                    }
                    default: return null;
                }
                record += recordSize;
                count++;
            }
            return null;
        } finally {
            if (!complete && bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Takes the lowest free slot, which is the handle later SelectObject and DeleteObject records
     * refer to; a full table makes render return null.
     */
    private static boolean insert(Style[] objects, Style style) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                objects[i] = style;
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed parameter count in 16-bit words for each supported function, or -1 for any other
     * function; render uses it to check each record's exact size.
     */
    private static int parameters(int function) {
        switch (function) {
            case 0x0000: case 0x001E:
                return 0;
            case 0x0127: case 0x012D: case 0x01F0: case 0x0103: case 0x0104:
                return 1;
            case 0x02FA:
                return 5;
            case 0x02FC: case 0x0418: case 0x041B:
                return 4;
            case 0x020B: case 0x020C: case 0x0213: case 0x0214:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Ids 0 and 4 are solid white and black brushes, 5 is an empty brush, 6 and 7 are solid white
     * and black pens, and 8 is an empty pen.
     */
    private static Style stock(int id) {
        switch (id) {
            case 0:
                return new Style(false, false, 0xFFFFFFFF, 0);
            case 4:
                return new Style(false, false, 0xFF000000, 0);
            case 5:
                return new Style(false, true, 0, 0);
            case 6:
                return new Style(true, false, 0xFFFFFFFF, 0);
            case 7:
                return new Style(true, false, 0xFF000000, 0);
            case 8:
                return new Style(true, true, 0, 0);
            default:
                return null;
        }
    }

    private static void pen(Paint paint, State state, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(state.pen.color);
        // The scale averages the device-per-logical-unit ratio on both axes: width 500 over ex
        // 1000 and height 400 over ey 800 give 0.5, so a 4-unit pen is 2 pixels wide.
        float scale = (Math.abs(width / state.ex) + Math.abs(height / state.ey)) / 2f;
        // A zero-width pen is always one pixel wide, and a scaled width is never thinner than one
        // pixel.
        paint.setStrokeWidth(state.pen.width == 0 ? 1 : Math.max(1, state.pen.width * scale));
    }

    // COLORREF split in two words: red and green in the low word, blue in the high word
    private static int rgb(int low, int high) {
        // For example, low 0x3412 and high 0x0056 give red 0x12, green 0x34 and blue 0x56, fully
        // opaque.
        return Color.rgb(low & 255, low >>> 8 & 255, high & 255);
    }

    /**
     * Metafile values are little-endian, while RandomAccessFile's own readShort is big-endian, so
     * bytes are combined by hand.
     */
    private static int u16(RandomAccessFile file) throws IOException {
        return file.readUnsignedByte() | (file.readUnsignedByte() << 8);
    }

    private static long u32(RandomAccessFile file) throws IOException {
        return u16(file) | ((long) u16(file) << 16);
    }

    private static int s16(RandomAccessFile file) throws IOException {
        // The cast to short sign-extends, so 0xFFFF reads as -1; coordinates and the RestoreDC
        // index rely on this.
        return (short) u16(file);
    }

    private static final class Style {
        final boolean pen;
        /**
         * A none style is selected as usual but skips its fill or stroke entirely.
         */
        final boolean none;
        final int color;
        final int width;
        public Style(boolean pen, boolean none, int color, int width) {
            this.pen = pen; this.none = none; this.color = color; this.width = width;
        }
    }

    /**
     * Holds the window mapping, the current position and the selected pen and brush; it starts
     * with a black pen, a white brush and an unset extent.
     */
    private static final class State {
        float ox, oy, ex = 0, ey = 0;
        float x, y;
        Style pen = stockStyle(7);
        Style brush = stockStyle(0);
        public State() {}
        /**
         * A shallow copy is enough because Style instances are immutable.
         */
        public State(State other) {
            ox = other.ox; oy = other.oy; ex = other.ex; ey = other.ey;
            x = other.x; y = other.y; pen = other.pen; brush = other.brush;
        }
        public boolean mapped() { return ex != 0 && ey != 0; }
        /**
         * Maps a logical coordinate to pixels: with ox 0, ex 1000 and width 500, v 200 gives 100;
         * a negative extent mirrors the axis.
         */
        public float x(float v, int width) { return (v - ox) * width / ex; }
        public float y(float v, int height) { return (v - oy) * height / ey; }
    }
}
