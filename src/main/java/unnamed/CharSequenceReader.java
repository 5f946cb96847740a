/*
 * Reads characters from a CharSequence through the Reader API, sharing one read position pos and
 * one mark markPos across every read, skip, mark and reset call. Each read is bounded by getLimit,
 * the smaller of the sequence length and end. Bulk reads copy straight from a String,
 * StringBuilder or StringBuffer and otherwise fall back to single-char reads. close only rewinds
 * both positions to 0, so the reader can still be read afterwards.
 */
package unnamed;

import java.io.Reader;
import java.io.Serializable;
import java.util.Objects;

/**
 * Reader implementation which wraps a {@link CharSequence}.
 */
public final class CharSequenceReader
    extends Reader
    implements Serializable {

    private static final long serialVersionUID = 3724187752191401220L;

    /**
     * Never null: the constructor turns null into an empty string, so every method can call length
     * and charAt without a check.
     */
    public final CharSequence sequence;
    /**
     * The constructor always sets Integer.MAX_VALUE, so the limit is just the sequence length;
     * getLimit still treats null as no cap.
     */
    public final Integer end;

    /** The current index within the input */
    public int pos;
    /** The index in the input when mark called */
    public int markPos;

    /**
     * Creates a reader over the given CharSequence; {@code null} reads as empty.
     *
     * @param sequence the CharSequence to read
     */
    public CharSequenceReader(final CharSequence sequence) {
        super();
        this.sequence = sequence != null ? sequence : "";
        this.end = Integer.MAX_VALUE;
        pos = 0;
        markPos = 0;
    }

    /**
     * Gets the limit index: the sequence length, capped by {@code end}.
     */
    public final int getLimit() {
        final int length = sequence.length();
        final Integer end = this.end;
        return Math.min(length, end == null ? Integer.MAX_VALUE : end);
    }

    @Override
    public final void close() {
        pos = 0;
        markPos = 0;
    }

    @Override
    public final void mark(final int readAheadLimit) {
        // readAheadLimit is ignored because the whole sequence stays reachable; reset returns
        // here, or to 0 if mark was never called.
        markPos = pos;
    }

    @Override
    public final boolean markSupported() {
        return true;
    }

    @Override
    public final int read() {
        if (pos >= getLimit()) {
            return -1;
        }
        // The char widens to 0 through 65535, so a real character is never confused with the -1
        // end marker.
        return sequence.charAt(pos++);
    }

    @Override
    public final int read(final char[] array, final int off, final int len) {
        byte[] sharedBytes = ArrayChecks.SHARED_BYTES;
        Objects.requireNonNull(array, "char array");
        ArrayChecks.checkFromIndexSize(off, len, array.length);
        if (len == 0) {
            return 0;
        }
        if (pos >= getLimit()) {
            return -1; // EOF
        }
        if (sequence instanceof String) {
            // Copies at most what is left: with pos 8, limit 10 and len 5, length is 2 and pos
            // ends at 10.
            final int length = Math.min(len, getLimit() - pos);
            final String s = (String) sequence;
            s.getChars(pos, pos + length, array, off);
            pos += length;
            return length;
        }
        if (sequence instanceof StringBuilder) {
            final int length = Math.min(len, getLimit() - pos);
            final StringBuilder s = (StringBuilder) sequence;
            s.getChars(pos, pos + length, array, off);
            pos += length;
            return length;
        }
        if (sequence instanceof StringBuffer) {
            final int length = Math.min(len, getLimit() - pos);
            final StringBuffer s = (StringBuffer) sequence;
            s.getChars(pos, pos + length, array, off);
            pos += length;
            return length;
        }
        // Other sequences go one char at a time; the earlier limit check means at least one char
        // is read, so count is never 0 here.
        int count = 0;
        for (int i = 0; i < len; i++) {
            final int c = read();
            if (c == -1) {
                break;
            }
            array[off + i] = (char) c;
            count++;
        }
        return count;
    }

    @Override
    public final boolean ready() {
        return pos < getLimit();
    }

    @Override
    public final void reset() {
        pos = markPos;
    }

    @Override
    public final long skip(final long n) {
        if (n < 0) {
            Log2.invalidArgument(SharedHelpers.messageWith(n, "Number of characters to skip is less than zero: "));
            return 0;
        }
        if (pos >= getLimit()) {
            return 0;
        }
        // n is a long, so pos + n cannot overflow, and the min with the int limit makes the cast
        // exact. With pos 3, limit 10 and n 100, 7 chars are skipped.
        final int newPosition = (int) Math.min(getLimit(), pos + n);
        final int charsSkipped = newPosition - pos;
        pos = newPosition;
        return charsSkipped;
    }

    @Override
    public final String toString() {
        return sequence
            .subSequence(Math.min(sequence.length(), 0), getLimit())
            .toString();
    }
}
