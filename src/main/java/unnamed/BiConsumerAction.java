/* An action on two values (a value and the context it is written to). Implementers name it accept, handle or onError; each form calls the next. */
package unnamed;

public interface BiConsumerAction {
    default void accept(Object first, Object second) {
        handle(first, second);
    }

    default void handle(Object first, Object second) {
        onError(first, second);
    }

    default void onError(Object first, Object second) {
        accept(first, second);
    }
}
