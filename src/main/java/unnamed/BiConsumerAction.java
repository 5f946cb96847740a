/* An action on two values (a value and the context it is written to). Implementers name it accept or handle; each form calls the other. */
package unnamed;

public interface BiConsumerAction {
    default void accept(Object first, Object second) {
        handle(first, second);
    }

    default void handle(Object first, Object second) {
        accept(first, second);
    }
}
