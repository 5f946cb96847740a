package unnamed;

import java.io.Serializable;
import java.io.Writer;

/**
 * {@link Writer} implementation that outputs to a {@link StringBuilder}.
 *
 * <p><strong>NOTE:</strong> This implementation, as an alternative to
 * <code>java.io.StringWriter</code>, provides an <em>un-synchronized</em>
 * (not thread-safe) buffer for non-multi-threaded access.</p>
 */
public final class StringBuilderWriter extends Writer implements Serializable {

    /** The serial version UID for this class. */
    private static final long serialVersionUID = -146927496096066153L;

    /** The underlying builder. */
    public final StringBuilder builder;

    /**
     * Constructs a new instance with a default capacity.
     */
    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    /**
     * Constructs a new instance with an initial capacity of 1024.
     *
     * @param capacity Ignored
     */
    public StringBuilderWriter(final int capacity) {
        this.builder = new StringBuilder(1024);
    }

    /**
     * Appends a character to the output.
     * @param value The character to write
     * @return This writer instance
     */
    @Override
    public Writer append(final char value) {
        // Each append returns this, so calls can be chained.
        builder.append(value);
        return this;
    }

    /**
     * Appends a character sequence to the output.
     * @param value The character to write
     * @return This writer instance
     */
    @Override
    public Writer append(final CharSequence value) {
        // A null sequence appends the text "null", unlike write(String), which skips null.
        builder.append(value);
        return this;
    }

    /**
     * Appends a portion of a character sequence to the {@link StringBuilder}.
     * @param value   The character to write
     * @param start The index of the first character
     * @param end   The index of the last character +1
     * @return This writer instance
     */
    @Override
    public Writer append(final CharSequence value, final int start, final int end) {
        // StringBuilder checks start and end and throws IndexOutOfBoundsException when they are
        // out of range. A null value uses the chars of "null".
        builder.append(value, start, end);
        return this;
    }

    /**
     * Closing this writer has no effect.
     */
    @Override
    public void close() {
    }

    /**
     * Flushing this writer has no effect.
     */
    @Override
    public void flush() {
    }

    /**
     * Writes a String to the {@link StringBuilder}.
     * @param value The value to write
     */
    @Override
    public void write(final String value) {
        // A null string writes nothing. Writes still work after close(), since close has no
        // effect.
        if (value != null) {
            builder.append(value);
        }
    }

    /**
     * Writes a portion of a character array to the {@link StringBuilder}.
     * @param value The value to write
     * @param offset   The index of the first character
     * @param length      The number of characters to write
     */
    @Override
    public void write(final char[] value, final int offset, final int length) {
        if (value != null) {
        	// The range is checked against value.length before anything is appended; a null array
        	// writes nothing.
        	java.util.Objects.checkFromIndexSize(offset, length, value.length);
            builder.append(value, offset, length);
        }
    }

    /**
     * Returns {@link StringBuilder#toString()}.
     *
     * @return The contents of the String builder.
     */
    @Override
    public String toString() {
        // Returns a snapshot; later writes don't change the returned string.
        return builder.toString();
    }

}
