/* The shared empty read-only set. */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySetImpl {
    public static final Set INSTANCE = Collections.emptySet();

    private EmptySetImpl() {
    }
}
