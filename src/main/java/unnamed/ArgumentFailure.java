/*
 * An abstract IllegalArgumentException whose message and cause constructors pass straight to the
 * superclass.
 */
package unnamed;

public abstract class ArgumentFailure extends IllegalArgumentException {
    public ArgumentFailure(String message) {
        super(message);
    }

    public ArgumentFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
