/* The shared empty read-only list. */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyListImpl {
    public static final List INSTANCE = Collections.emptyList();

    private EmptyListImpl() {
    }
}
