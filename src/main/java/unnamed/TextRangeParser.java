package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds web addresses and e-mail addresses written as plain text on a PDF page. */
public final class TextRangeParser {
    private static final Pattern LINK = Pattern.compile(
            "(?i)\\b((?:https?://|www\\.)[^\\s<>\"]+|[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,})");

    /** A char range of the page text and the address it holds. */
    public static final class Range {
        public final int start;
        public final int end;
        public final String text;

        Range(int start, int end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    public static List<Range> parse(String text) {
        List<Range> ranges = new ArrayList<>();
        if (text == null) return ranges;
        Matcher m = LINK.matcher(text);
        while (m.find()) {
            int end = m.end();
            // Trailing punctuation ends a sentence, not the address.
            while (end > m.start() && ".,;:!?)]}'".indexOf(text.charAt(end - 1)) >= 0) end--;
            String link = text.substring(m.start(), end);
            if (link.indexOf('@') > 0 && !link.contains("/")) {
                link = "mailto:" + link;
            } else if (link.regionMatches(true, 0, "www.", 0, 4)) {
                link = "http://" + link;
            }
            ranges.add(new Range(m.start(), end, link));
        }
        return ranges;
    }
}
