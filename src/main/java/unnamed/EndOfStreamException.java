/* Thrown when input ends before a value was fully read. */
package unnamed;

import java.io.EOFException;

public final class EndOfStreamException extends EOFException {
    public EndOfStreamException() {
        super("Unexpected end of stream");
    }
}
