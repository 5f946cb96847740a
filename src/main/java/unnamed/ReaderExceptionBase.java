// Base of the errors raised while reading input.
package unnamed;

public class ReaderExceptionBase extends Exception {
    public ReaderExceptionBase(String message, Throwable cause) {
        super(message, cause);
    }

    public ReaderExceptionBase(String message) {
        super(message);
    }
}
