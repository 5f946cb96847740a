/*
 * Reads characters from a StringReader into a circular char array and hands them out one at a time
 * through readChar, storing the line and column of each slot in two parallel int arrays.
 * tokenStart marks the first slot of the current token. The slots from it through bufferPos are
 * what getMatchedText copies out, and readChar avoids overwriting them when it refills. unread
 * steps bufferPos back and raises pushback, and readChar then replays those slots before touching
 * the source again. When no room is left, readChar wraps to the front or calls expandBuffer, and
 * end of input surfaces as an IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Buffered character stream over a reader that records the line and column of each buffered character.
 */
public final class CharBufferReader {

    /**
     * Picks the switch branch in every method. The branches shown run identical steps, so a change
     * to one must be copied to the other two.
     */
    public final byte mode;
    /**
     * One past the last slot filled from source. readChar goes back to the source only when
     * bufferPos reaches it, and expandBuffer sets it equal to the new bufferPos.
     */
    public int bufferFill;
    /**
     * Set after a '\n' is read, so the line advances on the next character from source and the
     * '\n' itself stays on the line it ends.
     */
    public boolean afterNewline;
    /**
     * Set after a '\r'. The next character decides whether the two form a \r\n pair, so such a
     * pair advances the line only once.
     */
    public boolean afterCarriageReturn;
    /**
     * Slot of the character most recently returned by readChar. getMatchedText and getLastChars
     * read up to and including this slot.
     */
    public int bufferPos;
    /**
     * Length of buffer and of both position arrays. Among these methods only expandBuffer changes
     * it, adding 2048 each time.
     */
    public int bufferSize;
    /**
     * Line of the character in the same slot of buffer, written when that character comes from
     * source. Replayed characters keep the value stored then.
     */
    public int[] lineNumbers;
    public int[] columnNumbers;
    /**
     * The only input of readChar, which closes it once read reports end of input.
     */
    public StringReader source;
    /**
     * Circular storage: the current token can run past the last slot and continue at slot 0, which
     * is why getMatchedText and getLastChars join two pieces.
     */
    public char[] buffer;
    /**
     * Slots from here to bufferPos are kept when readChar refills. A negative value means nothing
     * needs keeping, so the whole array may be reused. A failed read turns -1 into the current
     * bufferPos.
     */
    public int tokenStart;
    public int line;
    /**
     * Slot up to which the next source read may fill. After wrapping, readChar pulls it down to
     * tokenStart so that a refill stops before the kept token.
     */
    public int bufferLimit;
    /**
     * Column of the last character read from source. It is reset to 1 on a new line and pushed to
     * a multiple of 8 by a tab.
     */
    public int column;
    /**
     * Count of characters stepped back by unread that readChar replays from buffer before reading
     * the source again.
     */
    public int pushback;

    /**
     * Sets only mode. buffer, both position arrays, bufferSize and source stay null or zero here,
     * and readChar uses them, so they must be assigned before the first read.
     */
    public CharBufferReader(byte mode) {
        this.mode = mode;
    }

    /**
     * Grows the buffers by 2048 entries, moving the current token to the start; when {@code a} is set the
     * characters that wrapped around to the front of the buffer are appended after it.
     */
    public void expandBuffer(boolean a) {
        switch (this.mode) {
            case 0: {
                final int oldSize = this.bufferSize;
                char[] newBuffer = new char[oldSize + 2048];
                int[] newLineNumbers = new int[oldSize + 2048];
                int[] newColumnNumbers = new int[oldSize + 2048];
                try {
                    // Used when the filled area has wrapped, with the token running from
                    // tokenStart to the old end and continuing at slot 0. Example: oldSize 4096,
                    // tokenStart 3000 and bufferPos 100 put slots 3000..4095 at 0..1095 and slots
                    // 0..99 at 1096..1195. bufferPos becomes 1196, the next free slot.
                    if (a) {
                        System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, oldSize - this.tokenStart);
                        System.arraycopy(this.buffer, 0, newBuffer, oldSize - this.tokenStart, this.bufferPos);
                        this.buffer = newBuffer;
                        System.arraycopy(this.lineNumbers, this.tokenStart, newLineNumbers, 0, oldSize - this.tokenStart);
                        System.arraycopy(this.lineNumbers, 0, newLineNumbers, oldSize - this.tokenStart, this.bufferPos);
                        this.lineNumbers = newLineNumbers;
                        System.arraycopy(this.columnNumbers, this.tokenStart, newColumnNumbers, 0, oldSize - this.tokenStart);
                        System.arraycopy(this.columnNumbers, 0, newColumnNumbers, oldSize - this.tokenStart, this.bufferPos);
                        this.columnNumbers = newColumnNumbers;
                        this.bufferPos += oldSize - this.tokenStart;
                        this.bufferFill = this.bufferPos;
                    }
                    else {
                        // No wrap, so only slots from tokenStart to the old end are kept. Example:
                        // oldSize 2048, tokenStart 100 and bufferPos 2048 (already advanced by
                        // readChar) copy 1948 slots and leave bufferPos at 1948.
                        System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, oldSize - this.tokenStart);
                        this.buffer = newBuffer;
                        System.arraycopy(this.lineNumbers, this.tokenStart, newLineNumbers, 0, oldSize - this.tokenStart);
                        this.lineNumbers = newLineNumbers;
                        System.arraycopy(this.columnNumbers, this.tokenStart, newColumnNumbers, 0, oldSize - this.tokenStart);
                        this.columnNumbers = newColumnNumbers;
                        this.bufferPos -= this.tokenStart;
                        this.bufferFill = this.bufferPos;
                    }
                }
                catch (Throwable t) {
                    // A failed copy hands its message to Preconditions2.fail and returns before
                    // bufferSize, bufferLimit and tokenStart are updated.
                    Preconditions2.fail(t.getMessage());
                    return;
                }
                // The grown arrays become one fill region reaching to the new end, with the token
                // now starting at slot 0.
                this.bufferSize += 2048;
                this.bufferLimit = this.bufferSize;
                this.tokenStart = 0;
                break;
            }
            case 1: {
                final int oldSize = this.bufferSize;
                char[] newBuffer = new char[oldSize + 2048];
                int[] newLineNumbers = new int[oldSize + 2048];
                int[] newColumnNumbers = new int[oldSize + 2048];
                try {
                    // readChar passes true only when its fill region had stopped at or before
                    // tokenStart, below the array end, so bufferPos counts the characters already
                    // read into the front. It passes false when the fill reached the array end
                    // with tokenStart between 0 and 2048.
                    if (a) {
                        System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, oldSize - this.tokenStart);
                        System.arraycopy(this.buffer, 0, newBuffer, oldSize - this.tokenStart, this.bufferPos);
                        this.buffer = newBuffer;
                        System.arraycopy(this.lineNumbers, this.tokenStart, newLineNumbers, 0, oldSize - this.tokenStart);
                        System.arraycopy(this.lineNumbers, 0, newLineNumbers, oldSize - this.tokenStart, this.bufferPos);
                        this.lineNumbers = newLineNumbers;
                        System.arraycopy(this.columnNumbers, this.tokenStart, newColumnNumbers, 0, oldSize - this.tokenStart);
                        System.arraycopy(this.columnNumbers, 0, newColumnNumbers, oldSize - this.tokenStart, this.bufferPos);
                        this.columnNumbers = newColumnNumbers;
                        this.bufferPos += oldSize - this.tokenStart;
                        this.bufferFill = this.bufferPos;
                    }
                    else {
                        System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, oldSize - this.tokenStart);
                        this.buffer = newBuffer;
                        System.arraycopy(this.lineNumbers, this.tokenStart, newLineNumbers, 0, oldSize - this.tokenStart);
                        this.lineNumbers = newLineNumbers;
                        System.arraycopy(this.columnNumbers, this.tokenStart, newColumnNumbers, 0, oldSize - this.tokenStart);
                        this.columnNumbers = newColumnNumbers;
                        this.bufferPos -= this.tokenStart;
                        this.bufferFill = this.bufferPos;
                    }
                }
                catch (Throwable t2) {
                    Preconditions2.fail(t2.getMessage());
                    return;
                }
                this.bufferSize += 2048;
                this.bufferLimit = this.bufferSize;
                this.tokenStart = 0;
                break;
            }
            default: {
                final int oldSize = this.bufferSize;
                char[] newBuffer = new char[oldSize + 2048];
                int[] newLineNumbers = new int[oldSize + 2048];
                int[] newColumnNumbers = new int[oldSize + 2048];
                try {
                    if (a) {
                        System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, oldSize - this.tokenStart);
                        System.arraycopy(this.buffer, 0, newBuffer, oldSize - this.tokenStart, this.bufferPos);
                        this.buffer = newBuffer;
                        System.arraycopy(this.lineNumbers, this.tokenStart, newLineNumbers, 0, oldSize - this.tokenStart);
                        System.arraycopy(this.lineNumbers, 0, newLineNumbers, oldSize - this.tokenStart, this.bufferPos);
                        this.lineNumbers = newLineNumbers;
                        System.arraycopy(this.columnNumbers, this.tokenStart, newColumnNumbers, 0, oldSize - this.tokenStart);
                        System.arraycopy(this.columnNumbers, 0, newColumnNumbers, oldSize - this.tokenStart, this.bufferPos);
                        this.columnNumbers = newColumnNumbers;
                        this.bufferPos += oldSize - this.tokenStart;
                        this.bufferFill = this.bufferPos;
                    }
                    else {
                        System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, oldSize - this.tokenStart);
                        this.buffer = newBuffer;
                        System.arraycopy(this.lineNumbers, this.tokenStart, newLineNumbers, 0, oldSize - this.tokenStart);
                        this.lineNumbers = newLineNumbers;
                        System.arraycopy(this.columnNumbers, this.tokenStart, newColumnNumbers, 0, oldSize - this.tokenStart);
                        this.columnNumbers = newColumnNumbers;
                        this.bufferPos -= this.tokenStart;
                        this.bufferFill = this.bufferPos;
                    }
                }
                catch (Throwable t3) {
                    Preconditions2.fail(t3.getMessage());
                    return;
                }
                this.bufferSize += 2048;
                this.bufferLimit = this.bufferSize;
                this.tokenStart = 0;
                break;
            }
        }
    }

    public String getMatchedText() {
        String matchedText = "";
        switch (this.mode) {
            case 0: {
                // Copies slots tokenStart through bufferPos inclusive. When bufferPos is below
                // tokenStart the token wraps: with bufferSize 10, tokenStart 8 and bufferPos 1,
                // the result is slots 8, 9, 0 and 1.
                matchedText = ((this.bufferPos >= this.tokenStart) ? new String(this.buffer, this.tokenStart, this.bufferPos - this.tokenStart + 1) : new String(this.buffer, this.tokenStart, this.bufferSize - this.tokenStart).concat(new String(this.buffer, 0, this.bufferPos + 1)));
                break;
            }
            case 1: {
                matchedText = ((this.bufferPos >= this.tokenStart) ? new String(this.buffer, this.tokenStart, this.bufferPos - this.tokenStart + 1) : new String(this.buffer, this.tokenStart, this.bufferSize - this.tokenStart).concat(new String(this.buffer, 0, this.bufferPos + 1)));
                break;
            }
            default: {
                matchedText = ((this.bufferPos >= this.tokenStart) ? new String(this.buffer, this.tokenStart, this.bufferPos - this.tokenStart + 1) : new String(this.buffer, this.tokenStart, this.bufferSize - this.tokenStart).concat(new String(this.buffer, 0, this.bufferPos + 1)));
                break;
            }
        }
        return matchedText;
    }

    /**
     * Returns the distance characters ending at bufferPos inclusive, oldest first.
     */
    public char[] getLastChars(int distance) {
        char[] lastChars = new char[distance];
        switch (this.mode) {
            case 0: {
                if (this.bufferPos + 1 >= distance) {
                    System.arraycopy(this.buffer, this.bufferPos - distance + 1, lastChars, 0, distance);
                    break;
                }
                // Fewer than distance slots precede bufferPos, so the rest comes from the end of
                // the array. Example: bufferSize 10, bufferPos 2 and distance 5 take slots 8 and
                // 9, then slots 0 to 2 fill positions 2 to 4.
                System.arraycopy(this.buffer, this.bufferSize - (distance - this.bufferPos - 1), lastChars, 0, distance - this.bufferPos - 1);
                System.arraycopy(this.buffer, 0, lastChars, distance - this.bufferPos - 1, this.bufferPos + 1);
                break;
            }
            case 1: {
                if (this.bufferPos + 1 >= distance) {
                    System.arraycopy(this.buffer, this.bufferPos - distance + 1, lastChars, 0, distance);
                    break;
                }
                System.arraycopy(this.buffer, this.bufferSize - (distance - this.bufferPos - 1), lastChars, 0, distance - this.bufferPos - 1);
                System.arraycopy(this.buffer, 0, lastChars, distance - this.bufferPos - 1, this.bufferPos + 1);
                break;
            }
            default: {
                if (this.bufferPos + 1 >= distance) {
                    System.arraycopy(this.buffer, this.bufferPos - distance + 1, lastChars, 0, distance);
                    break;
                }
                System.arraycopy(this.buffer, this.bufferSize - (distance - this.bufferPos - 1), lastChars, 0, distance - this.bufferPos - 1);
                System.arraycopy(this.buffer, 0, lastChars, distance - this.bufferPos - 1, this.bufferPos + 1);
                break;
            }
        }
        return lastChars;
    }

    public void unread(int count) {
        switch (this.mode) {
            case 0: {
                // Steps back count slots and wraps below 0 to the end of the array. With
                // bufferSize 10, bufferPos 1 and count 3, it lands on slot 8, and pushback makes
                // readChar replay exactly those three characters.
                this.pushback += count;
                if ((this.bufferPos -= count) < 0) {
                    this.bufferPos += this.bufferSize;
                    break;
                }
                break;
            }
            case 1: {
                this.pushback += count;
                if ((this.bufferPos -= count) < 0) {
                    this.bufferPos += this.bufferSize;
                    break;
                }
                break;
            }
            default: {
                this.pushback += count;
                // Only one wrap is applied, so count must not exceed bufferPos + bufferSize for
                // the position to land inside the array.
                if ((this.bufferPos -= count) < 0) {
                    this.bufferPos += this.bufferSize;
                    break;
                }
                break;
            }
        }
    }

    public char readChar() throws IOException {
        int readCount = 0;
        char ch = '\0';
        switch (this.mode) {
            case 0: {
                // Replay path: the next slot already holds the character and its recorded
                // position, so line, column and both flags are left alone.
                if (this.pushback > 0) {
                    --this.pushback;
                    if (++this.bufferPos == this.bufferSize) {
                        this.bufferPos = 0;
                    }
                    ch = this.buffer[this.bufferPos];
                    break;
                }
                // bufferPos has reached unread space, so more must come from source. First the
                // fill region is chosen so that it never covers slots from tokenStart onward.
                if (++this.bufferPos >= this.bufferFill) {
                    final Reader reader = this.source;
                    if (this.bufferFill == this.bufferLimit) {
                        if (this.bufferLimit == this.bufferSize) {
                            // The fill reached the array end. With more than 2048 slots free in
                            // front of the token, it wraps and fills slots 0 up to tokenStart.
                            if (this.tokenStart > 2048) {
                                this.bufferFill = 0;
                                this.bufferPos = 0;
                                this.bufferLimit = this.tokenStart;
                            }
                            else if (this.tokenStart < 0) {
                                this.bufferFill = 0;
                                this.bufferPos = 0;
                            }
                            else {
                                // The token starts within the first 2048 slots, leaving too little
                                // room in front of it, so the arrays grow and the token moves to
                                // slot 0.
                                this.expandBuffer(false);
                            }
                        }
                        else if (this.bufferLimit > this.tokenStart) {
                            // The fill stopped short of the array end with the token behind it, so
                            // everything up to the end is free.
                            this.bufferLimit = this.bufferSize;
                        }
                        else if (this.tokenStart - this.bufferLimit < 2048) {
                            // The wrapped fill has come within 2048 slots of tokenStart, so the
                            // arrays grow and unwrap instead of filling the narrow gap.
                            this.expandBuffer(true);
                        }
                        else {
                            this.bufferLimit = this.tokenStart;
                        }
                    }
                    try {
                        // Takes as many characters as the source gives, at most bufferLimit -
                        // bufferFill.
                        readCount = reader.read(this.buffer, this.bufferFill, this.bufferLimit - this.bufferFill);
                        if (readCount == -1) {
                            reader.close();
                            throw new IOException();
                        }
                        this.bufferFill += readCount;
                    }
                    catch (IOException e) {
                        // The position steps back so the next call retries the same slot.
                        // unread(0) wraps a resulting -1 to bufferSize - 1.
                        --this.bufferPos;
                        this.unread(0);
                        // With no token marked, this slot becomes tokenStart, so later refills
                        // keep it and what follows.
                        if (this.tokenStart == -1) {
                            this.tokenStart = this.bufferPos;
                        }
                        throw e;
                    }
                }
                ch = this.buffer[this.bufferPos];
                // The column advances first. The flag checks below may then reset it to 1 because
                // the previous character ended a line.
                ++this.column;
                if (this.afterNewline) {
                    this.afterNewline = false;
                    ++this.line;
                    this.column = 1;
                }
                else if (this.afterCarriageReturn) {
                    this.afterCarriageReturn = false;
                    if (ch == '\n') {
                        this.afterNewline = true;
                    }
                    else {
                        ++this.line;
                        this.column = 1;
                    }
                }
                switch (ch) {
                    case '\t': {
                        // Tabs move the column to the next tab stop (every 8 columns).
                        --this.column;
                        // Example: with column 3 before the tab, the increment gives 4, the
                        // decrement 3, and 3 + (8 - 3) = 8. The tab is recorded at 8 and the next
                        // character at 9. A tab after column 8 lands on 16.
                        this.column += 8 - this.column % 8;
                        break;
                    }
                    case '\r': {
                        this.afterCarriageReturn = true;
                        break;
                    }
                    case '\n': {
                        this.afterNewline = true;
                        break;
                    }
                }
                // Stored per slot so that lookups and replays after unread see the values from the
                // first read.
                this.lineNumbers[this.bufferPos] = this.line;
                this.columnNumbers[this.bufferPos] = this.column;
                break;
            }
            case 1: {
                if (this.pushback > 0) {
                    --this.pushback;
                    if (++this.bufferPos == this.bufferSize) {
                        this.bufferPos = 0;
                    }
                    ch = this.buffer[this.bufferPos];
                    break;
                }
                if (++this.bufferPos >= this.bufferFill) {
                    final Reader reader = this.source;
                    if (this.bufferFill == this.bufferLimit) {
                        if (this.bufferLimit == this.bufferSize) {
                            // Example: bufferSize 4096 and tokenStart 3000 set bufferLimit to
                            // 3000. The next read fills slots 0 to 2999, while the token in slots
                            // 3000 to 4095 stays in place.
                            if (this.tokenStart > 2048) {
                                this.bufferFill = 0;
                                this.bufferPos = 0;
                                this.bufferLimit = this.tokenStart;
                            }
                            else if (this.tokenStart < 0) {
                                this.bufferFill = 0;
                                this.bufferPos = 0;
                            }
                            else {
                                this.expandBuffer(false);
                            }
                        }
                        else if (this.bufferLimit > this.tokenStart) {
                            this.bufferLimit = this.bufferSize;
                        }
                        else if (this.tokenStart - this.bufferLimit < 2048) {
                            // Example: bufferSize 4096, bufferLimit and bufferFill 1000,
                            // tokenStart 2500 (gap 1500) and bufferPos 1000. Slots 2500..4095 and
                            // 0..999 join into one run from 0, leaving bufferPos at 2596.
                            this.expandBuffer(true);
                        }
                        else {
                            this.bufferLimit = this.tokenStart;
                        }
                    }
                    try {
                        readCount = reader.read(this.buffer, this.bufferFill, this.bufferLimit - this.bufferFill);
                        if (readCount == -1) {
                            reader.close();
                            throw new IOException();
                        }
                        this.bufferFill += readCount;
                    }
                    catch (IOException e) {
                        --this.bufferPos;
                        this.unread(0);
                        if (this.tokenStart == -1) {
                            this.tokenStart = this.bufferPos;
                        }
                        throw e;
                    }
                }
                ch = this.buffer[this.bufferPos];
                ++this.column;
                if (this.afterNewline) {
                    this.afterNewline = false;
                    ++this.line;
                    this.column = 1;
                }
                else if (this.afterCarriageReturn) {
                    this.afterCarriageReturn = false;
                    if (ch == '\n') {
                        this.afterNewline = true;
                    }
                    else {
                        ++this.line;
                        this.column = 1;
                    }
                }
                switch (ch) {
                    case '\t': {
                        --this.column;
                        this.column += 8 - this.column % 8;
                        break;
                    }
                    case '\r': {
                        this.afterCarriageReturn = true;
                        break;
                    }
                    case '\n': {
                        this.afterNewline = true;
                        break;
                    }
                }
                this.lineNumbers[this.bufferPos] = this.line;
                this.columnNumbers[this.bufferPos] = this.column;
                break;
            }
            default: {
                if (this.pushback > 0) {
                    --this.pushback;
                    if (++this.bufferPos == this.bufferSize) {
                        this.bufferPos = 0;
                    }
                    ch = this.buffer[this.bufferPos];
                    break;
                }
                if (++this.bufferPos >= this.bufferFill) {
                    final Reader reader = this.source;
                    if (this.bufferFill == this.bufferLimit) {
                        if (this.bufferLimit == this.bufferSize) {
                            if (this.tokenStart > 2048) {
                                this.bufferFill = 0;
                                this.bufferPos = 0;
                                this.bufferLimit = this.tokenStart;
                            }
                            else if (this.tokenStart < 0) {
                                this.bufferFill = 0;
                                this.bufferPos = 0;
                            }
                            else {
                                this.expandBuffer(false);
                            }
                        }
                        else if (this.bufferLimit > this.tokenStart) {
                            this.bufferLimit = this.bufferSize;
                        }
                        else if (this.tokenStart - this.bufferLimit < 2048) {
                            this.expandBuffer(true);
                        }
                        else {
                            this.bufferLimit = this.tokenStart;
                        }
                    }
                    try {
                        readCount = reader.read(this.buffer, this.bufferFill, this.bufferLimit - this.bufferFill);
                        if (readCount == -1) {
                            reader.close();
                            throw new IOException();
                        }
                        this.bufferFill += readCount;
                    }
                    catch (IOException e) {
                        --this.bufferPos;
                        this.unread(0);
                        if (this.tokenStart == -1) {
                            this.tokenStart = this.bufferPos;
                        }
                        throw e;
                    }
                }
                ch = this.buffer[this.bufferPos];
                ++this.column;
                if (this.afterNewline) {
                    this.afterNewline = false;
                    ++this.line;
                    this.column = 1;
                }
                else if (this.afterCarriageReturn) {
                    this.afterCarriageReturn = false;
                    if (ch == '\n') {
                        this.afterNewline = true;
                    }
                    else {
                        ++this.line;
                        this.column = 1;
                    }
                }
                switch (ch) {
                    case '\t': {
                        --this.column;
                        this.column += 8 - this.column % 8;
                        break;
                    }
                    case '\r': {
                        this.afterCarriageReturn = true;
                        break;
                    }
                    case '\n': {
                        this.afterNewline = true;
                        break;
                    }
                }
                this.lineNumbers[this.bufferPos] = this.line;
                this.columnNumbers[this.bufferPos] = this.column;
                break;
            }
        }
        // On the replay path line and column are untouched, so they still describe the last
        // character read from source, not the one returned.
        return ch;
    }

}
