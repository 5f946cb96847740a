package unnamed;

/** A preview read stopped: an archive entry exceeded its size budget, or the check was cancelled. */
public class EntryTooLargeException extends RuntimeException {
    public EntryTooLargeException(String message) {
        super(message);
    }
}
