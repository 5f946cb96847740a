package com.github.barteksc.pdfviewer.util;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The form in which page text and queries are compared: compatibility forms split (a ligature
 * gives its letters), accents and other marks dropped, lower case, and a run of white space as one
 * space. Soft hyphens and zero-width chars give nothing.
 */
public final class SearchTextNormalizer {
    public static final Pattern PATTERN = Pattern.compile("[\\p{M}\\u00AD\\u200B-\\u200D\\u2060\\uFEFF]+");

    private SearchTextNormalizer() {
    }

    /** Appends the normal form of one code point: nothing, one char or more. */
    public static void appendNormalized(StringBuilder out, int codePoint) {
        if (Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)) {
            if (out.length() > 0 && out.charAt(out.length() - 1) != ' ') out.append(' ');
            return;
        }
        String text = Normalizer.normalize(new String(Character.toChars(codePoint)), Normalizer.Form.NFKD);
        out.append(PATTERN.matcher(text).replaceAll("").toLowerCase(Locale.ROOT));
    }

    public static String normalize(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            appendNormalized(out, text.codePointAt(i));
        }
        return out.toString();
    }
}
