/*
 * Wraps a Reader so that a CharacterCodingException from either read overload is rethrown as
 * XsvTextReader.EncodingException, with a readable message and the original cause. Other
 * IOExceptions and the -1 end-of-stream result pass through unchanged.
 */
package unnamed;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.CharacterCodingException;

import net.telrario.officereader.utils.XsvTextReader;

/** Reads CSV/TSV text; bytes that don't fit the chosen encoding end the read with XsvTextReader's EncodingException. */
public final class WrappingReader extends FilterReader {
    public WrappingReader(Reader in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        try {
            return super.read();
        } catch (CharacterCodingException e) {
            throw mismatch(e);
        }
    }

    /**
     * Reader.read(char[]) calls this overload, so whole-buffer reads get the same translation.
     */
    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        try {
            return super.read(buffer, offset, length);
        } catch (CharacterCodingException e) {
            throw mismatch(e);
        }
    }

    /**
     * Returned rather than thrown, so callers can write throw mismatch(e).
     */
    private static IOException mismatch(CharacterCodingException e) {
        return new XsvTextReader.EncodingException(
                "The file contains bytes that are not valid in this encoding. Choose its text encoding.", e);
    }
}
