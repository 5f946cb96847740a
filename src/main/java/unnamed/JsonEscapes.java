/*
 * Precomputes two tables for escaping characters with codes up to 92 in JSON strings:
 * escapeStrings holds each full escape sequence and escapeCodes a nonzero marker, while codes 32
 * to 92 other than the quote and backslash keep null and zero entries.
 */
package unnamed;

public abstract class JsonEscapes {
    public static final String[] escapeStrings;
    public static final byte[] escapeCodes;

    static {
        String[] strings = new String[93];
        for (int i = 0; i < 32; ++i) {
            strings[i] = "\\u" + JsonEscapes.toHexChar(i >> 12) + JsonEscapes.toHexChar(i >> 8)
                    + JsonEscapes.toHexChar(i >> 4) + JsonEscapes.toHexChar(i);
        }
        strings[34] = "\\\"";
        strings[92] = "\\\\";
        strings[9] = "\\t";
        strings[8] = "\\b";
        strings[10] = "\\n";
        strings[13] = "\\r";
        strings[12] = "\\f";
        escapeStrings = strings;
        // Control characters are marked with 1, the others with the escape letter
        byte[] codes = new byte[93];
        for (int i = 0; i < 32; ++i) {
            codes[i] = 1;
        }
        codes[34] = 34;
        codes[92] = 92;
        codes[9] = 116;
        codes[8] = 98;
        codes[10] = 110;
        codes[13] = 114;
        codes[12] = 102;
        escapeCodes = codes;
    }

    public static final char toHexChar(int i) {
        int digit = (i &= 15) < 10 ? 48 + i : 97 + i - 10;
        return (char)digit;
    }
}
