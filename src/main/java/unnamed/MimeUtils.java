/*
 * Parses header-style values into a base value plus lower-cased named parameters, and decodes
 * extended values of the form charset'language'percent-encoded text. The rest checks list indices
 * and builds their failure messages. Each parser is a single left-to-right scan that returns null
 * on malformed input. The checks return normally when input is valid and otherwise throw or log.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;

public abstract class MimeUtils {
    /**
     * Key "" holds the trimmed text before the first semicolon. For example, text/html;
     * Charset="utf-8"; q=1 gives {"": "text/html", "charset": "utf-8", "q": "1"}. A null value
     * gives an empty map; too many entries give null.
     */
    public static LinkedHashMap<String, String> parseMimeParameters(String value) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (value == null) return params;

        String s = MimeUtils2.stripLineBreaks(value);
        int i = s.indexOf(';');
        String base = i < 0 ? s : s.substring(0, i);
        params.put("", base.trim());

        int p = i < 0 ? s.length() : i + 1;
        while (p < s.length()) {
            int keyStart = p;
            while (p < s.length() && s.charAt(p) != '=' && s.charAt(p) != ';') p++;
            // A last segment with no '=' (such as "; flag") ends parsing without adding a key.
            if (p == s.length()) break;
            // A segment that ends at ';' without an '=' is skipped, and scanning resumes after it.
            if (s.charAt(p) == ';') {
                p++;
                continue;
            }
            String key = s.substring(keyStart, p).trim().toLowerCase(Locale.ROOT);
            p++;
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
            StringBuilder val = new StringBuilder();
            boolean quoted = p < s.length() && s.charAt(p) == '"';
            if (quoted) {
                p++;
                while (p < s.length()) {
                    char c = s.charAt(p++);
                    if (c == '"') break;
                    // A backslash takes the next character literally, so a\"b yields a"b. A
                    // backslash at the very end is kept as is.
                    if (c == '\\' && p < s.length()) c = s.charAt(p++);
                    val.append(c);
                }
                while (p < s.length() && s.charAt(p) != ';') p++;
            } else {
                while (p < s.length() && s.charAt(p) != ';') val.append(s.charAt(p++));
            }
            // Empty keys such as "=x" are dropped, and putIfAbsent keeps the first value of a
            // repeated key. Quoted values keep inner spaces; unquoted ones are trimmed.
            if (!key.isEmpty()) params.putIfAbsent(key, quoted ? val.toString() : val.toString().trim());
            // The count includes the "" base entry, so at most 1024 named parameters are allowed.
            if (params.size() > 1024) {
                AppLogger.warn("Too many MIME parameters");
                return null;
            }
            // Steps past the ';'. At the end of the string this moves p beyond the length, which
            // ends the loop.
            p++;
        }
        return params;
    }

    /**
     * For example, "UTF-8'en'a%20b" gives "a b", and an empty charset ("''x") defaults to UTF-8.
     * It returns null for a missing second apostrophe, a short or non-hex escape, a literal
     * non-ASCII character, or a charset name that Charset.forName rejects, because those
     * exceptions extend IllegalArgumentException.
     */
    public static String percentDecode(String encoded) {
        try {
            int firstApostrophe = encoded.indexOf('\'');
            int secondApostrophe = firstApostrophe < 0 ? -1 : encoded.indexOf('\'', firstApostrophe + 1);
            if (secondApostrophe < 0) return null;

            Charset charset = firstApostrophe == 0
                    ? StandardCharsets.UTF_8
                    : Charset.forName(encoded.substring(0, firstApostrophe));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            for (int i = secondApostrophe + 1; i < encoded.length(); i++) {
                char c = encoded.charAt(i);
                if (c == '%') {
                    // Both hex digits must exist, so a "%2" at the end of the string is rejected.
                    if (i + 2 >= encoded.length()) return null;
                    int high = Character.digit(encoded.charAt(++i), 16);
                    int low = Character.digit(encoded.charAt(++i), 16);
                    if (high < 0 || low < 0) return null;
                    // For example, "%C3" gives high 12 and low 3, which makes byte 0xC3 (195).
                    bytes.write((high << 4) | low);
                } else {
                    if (c > 0x7F) return null;
                    bytes.write(c);
                }
            }
            return new String(bytes.toByteArray(), charset);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * The valid range is 0 <= index < size. With a negative size and a non-negative index, a
     * warning is logged and the method returns without throwing.
     */
    public static void checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) return;
        String message;
        if (index >= 0) {
            if (size < 0) {
                AppLogger.warn(ErrorFactory.describe(size, "negative size: "));
                return;
            }
            message = StringFormatter.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = StringFormatter.lenientFormat("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Unlike checkElementIndex, index == size is accepted; for a size-5 list, 5 is a valid
     * position.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index >= 0 && index <= size) return;
        ExceptionHelper.failWithMessage(badPositionIndex(index, size, "index"));
    }

    /**
     * The message reports a bad start first, then a bad end, then end before start; for example,
     * (3, 2, 5) gives "end index (2) must not be less than start index (3)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(start >= 0 && start <= size
                    ? end >= 0 && end <= size
                    ? StringFormatter.lenientFormat("end index (%s) must not be less than start index (%s)", Integer.valueOf(end),
                    Integer.valueOf(start)) : badPositionIndex(end, size, "end index")
                    : badPositionIndex(start, size, "start index"));
        }
    }

    /**
     * Returns null, after logging a warning, when index is non-negative but size is negative.
     */
    public static String badPositionIndex(int index, int size, String description) {
        if (index < 0) {
            return StringFormatter.lenientFormat("%s (%s) must not be negative", description, index);
        }
        if (size >= 0) {
            return StringFormatter.lenientFormat("%s (%s) must not be greater than size (%s)", description, index, size);
        }
        AppLogger.warn(ErrorFactory.describe(size, "negative size: "));
        return null;
    }
}
