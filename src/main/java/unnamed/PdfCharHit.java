/*
 * Holds one word hit as final values set by the constructor: the page index, the char range, the
 * native text handle, the page text with its ICU BreakIterator, the highlight outline, and both
 * handle rectangles with their horizontal paddings.
 */
package unnamed;

import android.graphics.RectF;
import android.icu.text.BreakIterator;

/** The word found under a touch on a PDF page: its char range, outline and the two handle anchors. */
public final class PdfCharHit {
    public final int page;
    public final int start;
    public final int end;
    public final long textPtr;
    public final String text;
    public final BreakIterator breaker;
    public final RectPathBuilder path;
    public final RectF left;
    public final RectF right;
    public final float padLeft;
    public final float padRight;

    /**
     * Arguments are stored as given, with no check that start ≤ end. The RectF objects are kept by
     * reference, so later changes to them show through.
     */
    public PdfCharHit(int page, int start, int end, long textPtr, String text, BreakIterator breaker, RectPathBuilder path,
                      RectF left, RectF right, float padLeft, float padRight) {
        this.page = page;
        this.start = start;
        this.end = end;
        this.textPtr = textPtr;
        this.text = text;
        this.breaker = breaker;
        this.path = path;
        this.left = left;
        this.right = right;
        this.padLeft = padLeft;
        this.padRight = padRight;
    }
}
