/* The shared empty read-only list. */
package unnamed;

import java.util.List;

public final class EmptyImmutableList {
    public static final List INSTANCE = EmptyListImpl.INSTANCE;

    private EmptyImmutableList() {
    }
}
