// Styled menu titles for the viewers' page counters: medium text in the given colour, or text with the given spans.
package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;

public final class SpannedTextFactory {
    private SpannedTextFactory() {
    }

    // The text with every span laid over all of it.
    public static CharSequence build(CharSequence text, Object... spans) {
        SpannableString styled = new SpannableString(text);
        for (Object span : spans) {
            styled.setSpan(span, 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }

    public static CharSequence createColoredText(Context context, CharSequence text, int color) {
        return build(text, new TextAppearanceSpan(context, android.R.style.TextAppearance_DeviceDefault_Medium),
                new ForegroundColorSpan(color));
    }

    public static CharSequence create(Context context, CharSequence text, int color) {
        return createColoredText(context, text, color);
    }

    public static CharSequence buildColored(Context context, CharSequence text, int color) {
        return createColoredText(context, text, color);
    }
}
