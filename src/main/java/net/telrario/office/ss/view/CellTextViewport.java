/*
 * Measures and draws single-line cell text in runs rather than in one shaping call over the whole
 * string. Long text that passes canRenderContextualChunks is split into word- and ligature-aware
 * chunks, each shaped with neighbouring characters as context. Other text is split into
 * grapheme-safe runs. measureText and the first draw split and size runs the same way, so drawn
 * positions match the measured width; the second draw renders through a one-line right-to-left
 * StaticLayout.
 */
package net.telrario.office.ss.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.icu.text.BreakIterator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import unnamed.StringIndexHelper;

final class CellTextViewport {

    static final int CHUNK_CHARACTERS = 512;
    static final int SHAPED_RUN_CHARACTERS = 32_767;
    /**
     * Characters passed as shaping context on each side of a chunk, so glyphs at chunk edges are
     * shaped with their neighbours in view.
     */
    private static final int SHAPING_CONTEXT_CHARACTERS = 32;

    private CellTextViewport() {
    }

    private static boolean canRenderContextualChunks(String text) {
        // Chunked runs are only used for long text without marks, format characters,
        // surrogates, ligature runs, right-to-left text or characters outside the listed ranges.
        if (text.length() <= CHUNK_CHARACTERS) {
            // Text this short fits in a single run on the other path.
            return false;
        }
        for (int index = 0; index < text.length(); index++) {
            char c = text.charAt(index);
            int type = Character.getType(c);
            if (type == Character.NON_SPACING_MARK
                    || type == Character.COMBINING_SPACING_MARK
                    || type == Character.ENCLOSING_MARK
                    || type == Character.FORMAT
                    || Character.isSurrogate(c)) {
                return false;
            }
            if (c == 'f' && index >= 3
                    && text.charAt(index - 1) == 'f'
                    && text.charAt(index - 2) == 'f'
                    && text.charAt(index - 3) == 'f') {
                return false;
            }
            if (c > 0x024F
                    && (c < 0x0370 || c > 0x052F)
                    && (c < 0x3040 || c > 0x30FF)
                    && (c < 0x3400 || c > 0x9FFF)
                    && (c < 0xAC00 || c > 0xD7A3)) {
                return false;
            }
            byte direction = Character.getDirectionality(c);
            if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                return false;
            }
        }
        return true;
    }

    private static int contextEnd(String text, int end) {
        return Math.min(text.length(), end + SHAPING_CONTEXT_CHARACTERS);
    }

    private static int contextStart(int start) {
        return Math.max(0, start - SHAPING_CONTEXT_CHARACTERS);
    }

    /**
     * Measured with the same context range that draw passes to drawTextRun, so measured and drawn
     * advances agree.
     */
    private static float chunkWidth(Paint paint, String text, int start, int end) {
        return paint.getRunAdvance(text, start, end, contextStart(start), contextEnd(text, end), false, end);
    }

    /**
     * Caps a chunk at CHUNK_CHARACTERS, then prefers a cut just after whitespace, then steps back
     * off ff, fi, fl or st pairs.
     */
    public static int chunkEnd(String text, int start) {
        int end = Math.min(text.length(), start + CHUNK_CHARACTERS);
        if (end < text.length()) {
            int wordBoundary = end;
            // Looks back at most 63 characters: with start 0 and end 512, i runs down to 449, and
            // a space at index 500 gives end 501; with no whitespace there, end stays 512.
            for (int i = end; i > Math.max(start, end - 64); i--) {
                if (Character.isWhitespace(text.charAt(i - 1))) {
                    wordBoundary = i;
                    break;
                }
            }
            end = wordBoundary;
            // The floor of start + 1 keeps the ligature step from emptying the chunk, and it
            // limits that step to four characters.
            int ligatureFloor = Math.max(start + 1, end - 4);
            while (end > ligatureFloor && isLigatureBoundary(text, end)) {
                end--;
            }
        }
        // Moves the cut back one character when it would leave a low surrogate at the head of the
        // next chunk and the helper reports a high surrogate before it.
        return end < text.length()
                && end > start
                && StringIndexHelper.hasHighSurrogateBefore(end, 1, text)
                && Character.isLowSurrogate(text.charAt(end)) ? end - 1 : end;
    }

    private static boolean isLigatureBoundary(String text, int splitAt) {
        char previous = text.charAt(splitAt - 1);
        char next = text.charAt(splitAt);
        return (previous == 'f' && (next == 'f' || next == 'i' || next == 'l')) || (previous == 's' && next == 't');
    }

    public static float measureText(Paint paint, String text) {
        if (text == null || text.isEmpty()) {
            return 0f;
        }
        float width = 0f;
        boolean contextual = canRenderContextualChunks(text);
        for (int start = 0; start < text.length(); ) {
            int end = contextual ? chunkEnd(text, start) : shapedEnd(text, start);
            width += contextual ? chunkWidth(paint, text, start, end) : paint.measureText(text, start, end);
            start = end;
        }
        return width;
    }

    /**
     * Caps a run at SHAPED_RUN_CHARACTERS and moves a cut that falls inside a grapheme cluster
     * back to the preceding boundary. If that boundary is not after start, the mid-cluster cut
     * stays so the run is non-empty.
     */
    private static int shapedEnd(String text, int start) {
        int end = Math.min(text.length(), start + SHAPED_RUN_CHARACTERS);
        if (end < text.length()) {
            BreakIterator boundaries = BreakIterator.getCharacterInstance();
            boundaries.setText(text);
            if (!boundaries.isBoundary(end)) {
                int boundary = boundaries.preceding(end);
                if (boundary > start) {
                    end = boundary;
                }
            }
        }
        return end;
    }

    public static void draw(Canvas canvas, String text, float startX, float baselineY, Paint paint) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Rect clip = canvas.getClipBounds();
        if (clip.isEmpty()) {
            return;
        }
        // Runs that lie within this margin outside the clip are still drawn; the margin is one
        // text size, or at least 2 pixels.
        float margin = Math.max(2f, paint.getTextSize());
        float x = startX;
        boolean contextual = canRenderContextualChunks(text);
        for (int start = 0; start < text.length(); ) {
            int end = contextual ? chunkEnd(text, start) : shapedEnd(text, start);
            float width = contextual ? chunkWidth(paint, text, start, end) : paint.measureText(text, start, end);
            // Runs advance left to right, so once x is past the right edge all remaining runs are
            // skipped.
            if (x > clip.right + margin) {
                break;
            }
            if (x + width >= clip.left - margin) {
                if (contextual) {
                    canvas.drawTextRun(text, start, end, contextStart(start), contextEnd(text, end),
                            x, baselineY, false, paint);
                } else {
                    canvas.drawText(text, start, end, x, baselineY, paint);
                }
            }
            // x advances for skipped runs too, which keeps later runs at their measured positions.
            x += width;
            start = end;
        }
    }

    public static void draw(Canvas canvas, String text, float startX, float baselineY,
                     Paint paint, boolean displayRtlText) {
        // Without displayRtlText, or for empty text or text longer than one shaped run, the
        // run-based draw is used instead.
        if (!displayRtlText || text == null || text.isEmpty() || text.length() > SHAPED_RUN_CHARACTERS) {
            draw(canvas, text, startX, baselineY, paint);
            return;
        }
        // Layout width is the measured width rounded up plus 2, and at least 1; a measured 101.3
        // pixels gives 104.
        int width = Math.max(1, (int) Math.min(536_870_912d, Math.ceil(measureText(paint, text)) + 2d));
        Layout layout = StaticLayout.Builder.obtain(text, 0, text.length(), new TextPaint(paint), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.RTL)
                .setIncludePad(false)
                .setMaxLines(1)
                .build();
        int saved = canvas.save();
        try {
            // Places the line's left edge at startX and its baseline at baselineY; restoring in
            // finally undoes the shift even if drawing throws.
            canvas.translate(startX - layout.getLineLeft(0), baselineY - layout.getLineBaseline(0));
            layout.draw(canvas);
        } finally {
            canvas.restoreToCount(saved);
        }
    }
}
