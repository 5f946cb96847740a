/*
 * Provides a UTF-16 surrogate-pair check and a JSON parse helper built on a shared element
 * adapter. parse wraps the text in a reader, sets strictness to 2, and returns the adapter's
 * result. A NumberFormatException is logged and turned into null, while JsonReadException reaches
 * the caller.
 */
package unnamed;

import java.io.StringReader;

public abstract class StringParsing {
    public static final JsonElementAdapter PARSER = new JsonElementAdapter(0);

    // True when every surrogate in the text is a high surrogate followed by a low one
    public static boolean isWellFormed(String text) {
        int length = text.length();
        int index = 0;

        while(true) {
            char ch;
            // Reaching the end without a bad surrogate returns true; an empty string returns true
            // at once.
            while (index == length) {
                return true;
            }
            ch = text.charAt(index++);
            if (!Character.isSurrogate(ch)) {
                continue;
            }
            if (Character.isLowSurrogate(ch)) {
                return false;
            }
            if (index == length || !Character.isLowSurrogate(text.charAt(index))) {
                return false;
            }
            ++index;
        }
    }

    public static JsonValue parse(String text) throws JsonReadException {
        try {
            JsonReader2 reader = new JsonReader2(new StringReader(text));
            reader.strictness = 2;
            return PARSER.read(reader);
        } catch (NumberFormatException e) {
            // Only number-format failures are caught and logged; the caller gets null instead of
            // an exception.
            AppLogger.logError(e);
            return null;
        }
    }
}
