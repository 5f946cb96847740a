package net.telrario.officereader.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Pure-string helpers for formatting compact XML for display.
 *
 * <ul>
 *   <li>{@link #getTagName} returns the element name of an XML tag substring.</li>
 *   <li>{@link #formatCompactXml} pretty-prints single-line XML without a DOM/SAX parser and
 *       returns the original text whenever it declines (multi-line input, depth overflow,
 *       unbalanced or unterminated tags, interruption, or runaway output).</li>
 * </ul>
 */
public final class XmlDisplayFormatter {

    /**
     * Returns the element name of an XML tag substring (without leading {@code <} or trailing
     * {@code >}). Accepts both opening ({@code <foo ...>}) and closing ({@code </foo>}) forms;
     * stops at whitespace, {@code /}, or {@code >}.
     *
     * @param tag an XML tag substring starting at {@code <}
     * @return the element identifier, or an empty string if no name follows the opener
     */
    @NonNull
    public static String getTagName(@NonNull final String tag) {
        // Examples: "<foo a='1'>" gives "foo", "</foo>" gives "foo", and "<>" or "< foo>" gives
        // "". The tag must be at least as long as its opener.
        int startIndex = 1;

        if (tag.startsWith("</")) {
            startIndex = 2;
        }

        int endIndex = startIndex;

        while (endIndex < tag.length()) {
            final char c = tag.charAt(endIndex);

            if (Character.isWhitespace(c) || c == '/' || c == '>') {
                break;
            }

            endIndex++;
        }

        return tag.substring(startIndex, endIndex);
    }

    /**
     * Pretty-prints compact (single-line) XML for display.
     *
     * <p>This is intentionally not a DOM/SAX parser. The formatter walks the text tag by tag,
     * passes comments, CDATA blocks, processing instructions and declarations through unchanged,
     * and requires opening and closing elements to balance. Output is capped at four times the
     * input length and the nesting depth at 128.
     *
     * <p>Returns the input unchanged when it is null, empty, blank, already multi-line, has text
     * before the first tag, or when the formatter declines. The indent is two spaces per depth
     * level.
     *
     * @param value the raw XML text, possibly compact
     * @return the pretty-printed XML or {@code value} verbatim (when the formatter declines)
     */
    public static String formatCompactXml(@Nullable final String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }

        int end = value.length();

        // Trailing whitespace is ignored for the blank and multi-line checks only, so a single
        // line ending in a newline still qualifies.
        while (end > 0 && Character.isWhitespace(value.charAt(end - 1))) {
            end--;
        }

        if (end == 0) {
            return value;
        }

        for (int i = 0; i < end; i++) {
            final char c = value.charAt(i);

            if (c == '\n' || c == '\r') {
                return value;
            }
        }

        final int firstTagIndex = value.indexOf('<');

        // Whitespace before the first tag is allowed and is copied through as is.
        if (firstTagIndex < 0 || !value.substring(0, firstTagIndex).trim().isEmpty()) {
            return value;
        }

        final int MAX_DEPTH = 128;
        final int inputLength = value.length();

        // Reserves the input length plus a quarter, capped at 4096 extra. For example, 1000 chars
        // reserves 1250.
        final StringBuilder formattedXml = new StringBuilder(
                inputLength + Math.min(inputLength / 4, 4096)
        );
        final Deque<String> openTags = new ArrayDeque<>();
        int searchIndex = 0;
        int depth = 0;
        boolean hasTag = false;

        while (searchIndex < value.length()) {
            // Checked once per tag. The cap is computed in long so inputs near Integer.MAX_VALUE
            // cannot overflow; a 1000-char input stops once output passes 4000.
            if (Thread.currentThread().isInterrupted()
                    || formattedXml.length() > (long) inputLength * 4L) {
                return value;
            }

            final int tagStart = value.indexOf('<', searchIndex);

            if (tagStart < 0) {
                formattedXml.append(value, searchIndex, value.length());
                break;
            }

            final String preTag = value.substring(searchIndex, tagStart);
            final int tagEnd;

            if (value.startsWith("<!--", tagStart)) {
                // The search starts after the opener, so "<!-->" is not taken as a closed comment.
                // Adding 2 makes tagEnd point at the final '>'.
                final int commentEnd = value.indexOf("-->", tagStart + 4);

                if (commentEnd < 0) {
                    return value;
                }

                tagEnd = commentEnd + 2;
            } else if (value.startsWith("<![CDATA[", tagStart)) {
                final int cdataEnd = value.indexOf("]]>", tagStart + 9);

                if (cdataEnd < 0) {
                    return value;
                }

                tagEnd = cdataEnd + 2;
            } else if (value.startsWith("<?", tagStart)) {
                final int processingInstructionEnd = value.indexOf("?>", tagStart + 2);

                if (processingInstructionEnd < 0) {
                    return value;
                }

                tagEnd = processingInstructionEnd + 1;
            } else if (value.startsWith("<!", tagStart)) {
                tagEnd = findXmlTagEnd(value, tagStart, true);

                if (tagEnd < 0) {
                    return value;
                }
            } else {
                tagEnd = findXmlTagEnd(value, tagStart, false);

                if (tagEnd < 0) {
                    return value;
                }
            }

            final String tag = value.substring(tagStart, tagEnd + 1);
            final boolean closingTag = tag.startsWith("</");
            // Comments and CDATA begin with "<!", so they, processing instructions and
            // self-closing tags never open a level.
            final boolean openingTag = !tag.startsWith("</")
                    && !tag.startsWith("<?")
                    && !tag.startsWith("<!")
                    && !tag.endsWith("/>");
            final boolean hasOnlyTagWhitespace = preTag.trim().isEmpty();
            // A newline goes in only between tags separated by whitespace. Text content stays
            // inline, so "<a>x</a>" remains on one line.
            final boolean shouldBreak = hasTag && hasOnlyTagWhitespace;

            // The pop happens before indenting, so a closing tag lines up with its opening tag.
            if (closingTag) {
                final String tagName = getTagName(tag);

                if (depth == 0 || openTags.isEmpty() || !openTags.peek().equals(tagName)) {
                    return value;
                }

                openTags.pop();
                depth--;
            }

            if (shouldBreak) {
                // Drops trailing whitespace so no line ends in spaces before the newline.
                while (formattedXml.length() > 0
                        && Character.isWhitespace(formattedXml.charAt(formattedXml.length() - 1))) {
                    formattedXml.setLength(formattedXml.length() - 1);
                }

                formattedXml.append('\n');

                for (int i = 0; i < depth; i++) {
                    formattedXml.append("  ");
                }
            } else {
                formattedXml.append(preTag);
            }

            formattedXml.append(tag);

            if (openingTag) {
                final String tagName = getTagName(tag);

                if (tagName.isEmpty()) {
                    return value;
                }

                // The push comes after the tag is written, so only its children get the deeper
                // indent.
                openTags.push(tagName);
                depth++;

                if (depth > MAX_DEPTH) {
                    return value;
                }
            }

            searchIndex = tagEnd + 1;
            hasTag = true;
        }

        // Unclosed elements at the end, or input with no tag at all, give back the original text.
        return hasTag && depth == 0 && openTags.isEmpty()
                ? formattedXml.toString() : value;
    }

    /**
     * Finds the closing {@code >} of the tag starting at {@code tagStart}, skipping quoted
     * attribute values and, for declarations, bracketed internal subsets. Returns -1 if none.
     */
    private static int findXmlTagEnd(@NonNull String value, int tagStart,
                                     boolean declaration) {
        // Quotes are tracked so a '>' inside an attribute value does not end the tag. In a
        // declaration, a stray ']' at depth 0 is ignored.
        char quote = 0;
        int subsetDepth = 0;

        for (int i = tagStart + 1; i < value.length(); i++) {
            final char c = value.charAt(i);

            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }

                continue;
            }

            if (c == '"' || c == '\'') {
                quote = c;
                continue;
            }

            if (declaration && c == '[') {
                subsetDepth++;
                continue;
            }

            if (declaration && c == ']' && subsetDepth > 0) {
                subsetDepth--;
                continue;
            }

            if (c == '>' && subsetDepth == 0) {
                return i;
            }
        }

        return -1;
    }
}
