package unnamed;

import java.util.Collections;
import java.util.List;

// The shared immutable empty list, for a missing item list.
public final class EmptyListHolder {
    public static final List INSTANCE = Collections.emptyList();
}
