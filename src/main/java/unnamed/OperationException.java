/* A failed operation, handed to a FailureHandler. */
package unnamed;

public class OperationException extends Exception {
    public OperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
