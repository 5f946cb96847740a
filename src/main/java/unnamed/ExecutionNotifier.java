/* The listeners told when a piece of background work has run, guarded by one lock. */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ExecutionNotifier {
    public final Object lock = new Object();
    public final List listeners = new ArrayList();
}
