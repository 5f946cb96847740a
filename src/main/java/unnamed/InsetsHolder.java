/* Remembers the last applied and stable insets seen, so listener groups hear only of changes. */
package unnamed;

import java.util.ArrayList;

public final class InsetsHolder {
    public final ArrayList groups = new ArrayList();
    public InsetsValue insets;
    public InsetsValue stableInsets;
}
