/*
 * Splits plain text, fed one character or character pair at a time, into paragraph blocks at each
 * line break, treating CR LF as one break. A false return means a limit was hit and truncated is
 * set: 12000 stored characters or 48 blocks.
 */
package net.telrario.officereader.ui.tablet;

import java.util.ArrayList;

public final class PreviewTextBuilder {
    public final ArrayList<TabletPreviewContent.Block> blocks = new ArrayList<>();
    public final StringBuilder buffer = new StringBuilder();
    public int charCount;
    public boolean pendingCarriageReturn;
    public boolean truncated;

    public boolean acceptChar(char value) {
        // The LF of a CR LF pair is swallowed; a lone CR or LF ends the paragraph, and a blank
        // paragraph adds no block.
        if (value == '\n' && pendingCarriageReturn) {
            pendingCarriageReturn = false;
            return true;
        }
        pendingCarriageReturn = value == '\r';
        if (value == '\r' || value == '\n') {
            return flushParagraph();
        }
        // Once 48 blocks exist, text is refused unless a paragraph is already in progress; line
        // break characters are never counted.
        if (charCount < 12000
                && !(blocks.size() >= 48 && buffer.length() == 0)) {
            buffer.append(value);
            charCount++;
            return true;
        }
        truncated = true;
        return false;
    }

    public boolean acceptCharPair(char first, char second) {
        // Both characters are stored or neither; charCount above 11998 leaves room for fewer than
        // two.
        if (charCount > 11998
                || blocks.size() >= 48 && buffer.length() == 0) {
            truncated = true;
            return false;
        }
        pendingCarriageReturn = false;
        buffer.append(first).append(second);
        charCount += 2;
        return true;
    }

    public boolean flushParagraph() {
        if (buffer.length() == 0) {
            return true;
        }
        String value = buffer.toString();
        buffer.setLength(0);
        // Whitespace-only paragraphs are dropped, but their characters stay counted in charCount.
        if (value.trim().isEmpty()) {
            return true;
        }
        if (blocks.size() >= 48) {
            truncated = true;
            return false;
        }
        blocks.add(TabletPreviewContent.Block.paragraph(value, false));
        return true;
    }
}
