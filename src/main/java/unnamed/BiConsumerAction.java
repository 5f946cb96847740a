/* An action on two values (a value and the context it is written to). Implementers name it accept, handle, onError, fail, reject, encode, a or handleError; each form calls the next. */
package unnamed;

public interface BiConsumerAction {
    default void accept(Object first, Object second) {
        handle(first, second);
    }

    default void handle(Object first, Object second) {
        onError(first, second);
    }

    default void onError(Object first, Object second) {
        fail(first, second);
    }

    default void fail(Object first, Object second) {
        reject(first, second);
    }

    default void reject(Object first, Object second) {
        encode(first, second);
    }

    default void encode(Object first, Object second) {
        a(first, second);
    }

    default void a(Object first, Object second) {
        handleError(first, second);
    }

    default void handleError(Object first, Object second) {
        accept(first, second);
    }
}
