/* Listeners registered together for inset changes. */
package unnamed;

import java.util.ArrayList;

public final class InsetsGroup {
    public final ArrayList listeners = new ArrayList();
}
