package unnamed;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

/** A message with the file names it mentions set in bold (the converters' "open the result?" text). */
public final class StyledMessage {
    private StyledMessage() {
    }

    public static CharSequence highlight(String message, String name) {
        return highlightPair(message, name, null);
    }

    /** Bolds the first occurrence of first, then the next occurrence of second after it (or the first anywhere). */
    public static CharSequence highlightPair(String message, String first, String second) {
        if (message == null) return "";
        SpannableString styled = new SpannableString(message);
        int end = bold(styled, message, first, 0);
        if (bold(styled, message, second, Math.max(end, 0)) < 0 && end > 0) bold(styled, message, second, 0);
        return styled;
    }

    private static int bold(SpannableString styled, String message, String name, int from) {
        if (name == null || name.isEmpty()) return -1;
        int start = message.indexOf(name, from);
        if (start < 0) return -1;
        styled.setSpan(new StyleSpan(Typeface.BOLD), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return start + name.length();
    }
}
