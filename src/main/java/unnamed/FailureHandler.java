/* Decides what a failed operation gives: a fallback result, or the failure thrown on. */
package unnamed;

public interface FailureHandler {
    Object handle(OperationException failure) throws OperationException;
}
