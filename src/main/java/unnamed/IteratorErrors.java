/* Error for an iterator that holds an element where none may be. */
package unnamed;

import java.util.Iterator;

public abstract class IteratorErrors {
    public static RuntimeException unexpected(Iterator iterator) {
        return new IllegalStateException("Unexpected element: " + iterator.next());
    }
}
