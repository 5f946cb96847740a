/* Hands a completed task's snapshot to one listener. Implementers name it dispatch or reject; each form calls the other. */
package unnamed;

public interface DispatchPolicy {
    default void dispatch(Object listener, CompletionSnapshot snapshot) {
        reject(listener, snapshot);
    }

    default void reject(Object listener, CompletionSnapshot snapshot) {
        dispatch(listener, snapshot);
    }
}
