/* Remembers the last system and gesture insets seen, so observers hear only of changes. */
package unnamed;

import java.util.ArrayList;

public final class GestureInsetsDispatcher {
    public final ArrayList observers = new ArrayList();
    public InsetValues insetsIgnoringVisibility;
    public InsetValues visibleInsets;
}
