package unnamed;

import java.io.IOException;
import java.io.Reader;

// Splits decoded text into blocks of 2048 chars, never between a surrogate pair or a CR LF.
public final class TextBlockReader {
    public static final int BLOCK_SIZE = 2048;
    public final Reader reader;
    private int pending = -2;

    public TextBlockReader(Reader reader) {
        this.reader = reader;
    }

    private int next() throws IOException {
        if (pending != -2) {
            int c = pending;
            pending = -2;
            return c;
        }
        return reader.read();
    }

    /** The next block, or null at the end of the text. */
    public String nextBlock() throws IOException {
        StringBuilder block = new StringBuilder(BLOCK_SIZE + 1);
        int c;
        while (block.length() < BLOCK_SIZE && (c = next()) >= 0) {
            block.append((char) c);
        }
        if (block.length() == 0) return null;
        char last = block.charAt(block.length() - 1);
        if (Character.isHighSurrogate(last) || last == '\r') {
            int following = next();
            if (following >= 0 && (last == '\r' ? following == '\n' : Character.isLowSurrogate((char) following))) {
                block.append((char) following);
            } else {
                pending = following;
            }
        }
        return block.toString();
    }
}
