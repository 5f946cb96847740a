package unnamed;

// A recorded viewer error: which step failed (its code) and the exception it caught.
public final class ErrorRecord extends RuntimeException {
    public final int code;

    public ErrorRecord(int code, Throwable cause) {
        super("Viewer error " + code, cause);
        this.code = code;
    }
}
