/* Callbacks waiting for the same layout probe of a page. */
package unnamed;

import java.util.ArrayList;

public final class CallbackList {
    public final ArrayList callbacks = new ArrayList();
}
