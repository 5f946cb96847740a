/* Listeners registered together for gesture inset changes. */
package unnamed;

import java.util.ArrayList;

public final class InsetsObserverGroup {
    public final ArrayList listeners = new ArrayList();
}
