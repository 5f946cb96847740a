package unnamed;

// Wraps a caught exception into an ErrorRecord naming the step (1 reading the intent's file path,
// 2 dropping its extras).
public final class ExceptionRecordFactory {

    public static ErrorRecord create(int code, Throwable cause) {
        return new ErrorRecord(code, cause);
    }
}
