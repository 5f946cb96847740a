package unnamed;

/** Thrown when a value that must be positive is missing, zero or negative. */
public final class InvalidValueException extends IllegalArgumentException {
    public InvalidValueException() {
        super("value must be positive");
    }
}
