package unnamed;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Builds the "converted" message shown when a conversion finishes: the whole message, with the
 * first occurrence of each given name (source and destination file) set in bold.
 */
public final class StyledTextFactory {

    private StyledTextFactory() {
    }

    public static StyledText build(String message, String... boldNames) {
        StyledText text = new StyledText(message == null ? "" : message);
        if (message == null || boldNames == null) {
            return text;
        }
        int searchFrom = 0;
        for (String name : boldNames) {
            if (name == null || name.isEmpty()) {
                continue;
            }
            // Names are looked for in order, so a destination named like the source still marks
            // its own later occurrence.
            int start = message.indexOf(name, searchFrom);
            if (start < 0) {
                start = message.indexOf(name);
            }
            if (start < 0) {
                continue;
            }
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + name.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchFrom = start + name.length();
        }
        return text;
    }
}
