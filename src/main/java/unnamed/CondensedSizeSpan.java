/*
 * A relative-size span that can also switch text to the sans-serif condensed family and tighten
 * its letter spacing. The same change is applied when text is measured and when it is drawn, so
 * layout widths match what is painted.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;

public final class CondensedSizeSpan extends RelativeSizeSpan {
    public final boolean condensed;
    public final CharSequence text;
    
    public CondensedSizeSpan(final float proportion,final CharSequence text,final boolean condensed) {
        super(proportion);
        this.text=text;
        this.condensed=condensed;
    }
    public final void applyCondensed(final TextPaint paint) {
        // With the flag off, the span only scales the text size.
        if (!condensed) return;
        int style;
        final Typeface typeface=paint.getTypeface();
        // A paint with no typeface gets style 0 (normal); otherwise its bold or italic style
        // carries over to the condensed family.
        if (typeface==null) {
            style=0;
        }else {
            style=typeface.getStyle();
        }
        paint.setTypeface(Typeface.create("sans-serif-condensed",style));
        // Math.min keeps any spacing that is already tighter: 0 becomes -0.015 em, while -0.03
        // stays as it is.
        paint.setLetterSpacing(Math.min(paint.getLetterSpacing(), -0.015f));
    }
    
    @Override public final void updateDrawState(final TextPaint paint) {
        super.updateDrawState(paint);
        applyCondensed(paint);
    }
    
    @Override public final void updateMeasureState(final TextPaint paint) {
        super.updateMeasureState(paint);
        applyCondensed(paint);
    }
}
