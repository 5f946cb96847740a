/*
 * Walks a string with a movable position. It offers code point reads, lookahead, substrings and a
 * strict recursive parser that turns RTF into a tree of group, control and text nodes. Every parse
 * step advances the shared position field, so parseGroup must start on an opening brace and leaves
 * the cursor just past the matching closing brace. Malformed or out-of-range input aborts with the
 * editor's error, never a partial tree.
 */
package unnamed;

import java.util.ArrayList;

import net.telrario.officereader.ui.edit.RtfRichDocument;

public final class RtfCursor {
    public final String text;
    public byte flags;
    public int position;

    public RtfCursor(String text, byte flags) {
        this.flags = flags;
        switch (flags) {
            case 4:
                this.text = text;
                break;
            default:
                this.position = 0;
                this.text = text;
                break;
        }
    }

    public RtfCursor(int position, String text) {
        this.flags = 1;
        this.position = position;
        this.text = text;
    }

    public RtfCursor(String text, int position, byte flags) {
        this.flags = flags;
        this.text = text;
        this.position = position;
    }

    public RtfCursor() {
        this("unknown", -1, (byte) 0);
    }

    /**
     * Passes the code points on both sides of the offset to the boundary rules, using -1 for a
     * side outside the text. For example, offset 0 passes -1 as the preceding one.
     */
    public int codePointAroundPosition(int offset) {
        int codepointBefore = -1;
        if (offset > 0 && offset <= text.length())
            codepointBefore = text.codePointBefore(offset);

        int codepointAt;
        if (offset < text.length())
            codepointAt = text.codePointAt(offset);
        else
            codepointAt = -1;

        return BoundaryRules.between(codepointBefore, codepointAt);
    }

    public String substringFrom(int start) {
        // Returns the text from start up to, not including, the current position, so start must
        // not exceed it.
        return text.substring(start, position);
    }

    @Override
    public String toString() {
        switch (this.flags) {
            case 3:
                // Only flag 3 prints the unread tail; other flags use the default object string.
                return remainingText();
            default:
                return super.toString();
        }
    }

    // Parses one {...} group with its control words, control symbols and text runs; nesting is limited to 128 levels
    public RtfNode parseGroup(int level) {
        // Also rejects a call made after the text is exhausted or not positioned on an opening
        // brace.
        if (level > 128 || position >= text.length() || text.charAt(position) != '{')
            throw RtfRichDocument.unsafeEditError();

        RtfNode group = new RtfNode();
        // Node spans are half-open: start is the opening brace and end lies just past the closing
        // one.
        group.start = position;
        this.position = 1 + position;
        group.children = new ArrayList();

        while (position < text.length() && text.charAt(position) != '}') {
            char currChar = text.charAt(position);
            if (currChar == '{') {
                // The recursion moves the shared position past the inner closing brace before this
                // loop continues.
                group.children.add(parseGroup(level + 1));
            } else if (currChar == '\\') {
                ArrayList inner = group.children;
                RtfNode source = new RtfNode();
                source.start = position;
                this.position = 1 + position;
                if (position >= text.length())
                    throw RtfRichDocument.unsafeEditError();
                currChar = text.charAt(position);
                this.position = 1 + position;
                // After a backslash, a letter starts a control word and any other char forms a
                // one-char control symbol, which must be ASCII.
                if (!(currChar >= 'a' && currChar <= 'z'
                        || currChar >= 'A' && currChar <= 'Z')) {
                    if (currChar > '\u007F') {
                        throw RtfRichDocument.unsafeEditError();
                    }

                    source.symbol = currChar;
                    if (currChar == '\'') {
                        // A hex escape needs two more chars that together form one byte. For
                        // example, \'e9 gives 14*16+9 = 233.
                        if (position + 2 > text.length())
                            throw RtfRichDocument.unsafeEditError();
                        int high = Character.digit(text.charAt(position), 16);
                        int low = Character.digit(text.charAt(1 + position), 16);
                        if (high < 0 || low < 0)
                            throw RtfRichDocument.unsafeEditError();
                        source.parameter = (high << 4) + low;
                        this.position = 2 + position;
                    } else if (currChar == '\r'
                            && position < text.length()
                            && text.charAt(position) == '\n') {
                        // A backslash followed by CR and LF consumes both, so the pair makes one
                        // symbol.
                        this.position = 1 + position;
                    }

                    source.end = position;
                } else {
                    // wordStart is the first letter, so the backslash is not part of the word, and
                    // at most 32 letters are allowed.
                    int wordStart = -1 + position;
                    while (position < text.length()) {
                        char next = text.charAt(position);
                        if (!(next >= 'a' && next <= 'z'
                                || next >= 'A' && next <= 'Z'))
                            break;
                        this.position = 1 + position;
                    }

                    if (position - wordStart > 32)
                        throw RtfRichDocument.unsafeEditError();
                    source.word = text.substring(wordStart, position);
                    int sign = 1;
                    if (position < text.length() && text.charAt(position) == '-') {
                        this.position = 1 + position;
                        sign = -1;
                    }

                    int digitsStart = position;
                    // The magnitude is rejected as soon as it passes 2147483648, so the long never
                    // wraps. That bound still allows -2147483648 once the sign is applied, while
                    // 2147483648 without a minus fails the range check.
                    long number = 0L;
                    while (position < text.length()) {
                        char digit = text.charAt(position);
                        if (digit < '0' || digit > '9')
                            break;
                        number = 10L * number + text.charAt(position) - 48L;
                        this.position = 1 + position;
                        if (number > 2147483648L)
                            throw RtfRichDocument.unsafeEditError();
                    }

                    if (digitsStart != position) {
                        long value = number * sign;
                        if (value < -2147483648L || value > 2147483647L)
                            throw RtfRichDocument.unsafeEditError();
                        source.parameter = (int) value;
                    } else if (sign < 0) {
                        throw RtfRichDocument.unsafeEditError();
                    }

                    // One space after a control word is a delimiter and is consumed, not kept as
                    // text.
                    if (position < text.length() && text.charAt(position) == ' ') {
                        this.position = 1 + position;
                    }

                    if ("bin".equals(source.word)) {
                        Integer length = source.parameter;
                        // \binN needs a non-negative N and N chars left; the sum is done in long
                        // so it cannot overflow.
                        if (length == null || length.intValue() < 0 || position + (long) source.parameter.intValue() > text.length())
                            throw RtfRichDocument.unsafeEditError();
                        int binaryEnd = source.parameter.intValue() + position;
                        int index = position;
                        // Binary payload chars must fit in a byte, and the cursor then jumps past
                        // them so they are never parsed as RTF.
                        while (index < binaryEnd) {
                            if (text.charAt(index) > 255)
                                throw RtfRichDocument.unsafeEditError();
                            ++index;
                        }
                        this.position = binaryEnd;
                        source.isBinary = true;
                    }

                    source.end = position;
                }

                inner.add(source);
            } else {
                RtfNode source = new RtfNode();
                source.start = position;
                source.isText = true;
                // A text run ends at a brace or backslash. It may hold only chars up to 255 that
                // are printable, CR, LF or tab; DEL and other control chars abort.
                while (position < text.length()) {
                    char currChar2 = text.charAt(position);
                    if (!(currChar2 == '{' || currChar2 == '}' || currChar2 == '\\')) {
                        if (currChar2 <= 255 && (currChar2 >= ' ' || currChar2 == '\r' || currChar2 == '\n' || currChar2 == '\t') && currChar2 != '\u007F') {
                            this.position = 1 + position;
                            continue;

                        }
                        throw RtfRichDocument.unsafeEditError();
                    }
                    break;
                }
                source.end = position;
                group.children.add(source);
            }
        }

        // Running out of text before the closing brace means the group is unterminated.
        if (position >= text.length()) {
            throw RtfRichDocument.unsafeEditError();
        }
        this.position = 1 + position;
        group.end = position;
        return group;
    }

    public boolean matchesChar(char expected) {
        // Reads without a bounds check, so call only while hasRemaining is true.
        return text.charAt(position) == expected;
    }

    public boolean remainingStartsWith(String prefix) {
        return remainingText().startsWith(prefix);
    }

    public boolean hasRemaining() {
        return position < text.length();
    }

    public int currentCodePoint() {
        return text.codePointAt(position);
    }

    public int nextCodePoint() {
        int currentCodePoint = currentCodePoint();
        // Advances by one or two chars, so a surrogate pair is consumed whole.
        this.position = position + Character.charCount(currentCodePoint);
        return currentCodePoint;
    }

    public String remainingText() {
        return text.substring(position);
    }

    public void advance(int count) {
        this.position = position + count;
    }

    // Packs the code point at the index with its char count in the low three bits, or -8 past the position
    public int encodeCodePoint(int index) {
        int encoded;
        if (index < position) {
            int codePoint = Character.codePointAt(text, index);
            // For example, 'A' (65) encodes as 65<<3 | 1 = 521, and a supplementary code point
            // carries 2 in the low bits. -8 leaves those bits zero.
            encoded = codePoint << 3 | Character.charCount(codePoint);
        } else {
            encoded = -8;
        }
        return encoded;
    }

}
