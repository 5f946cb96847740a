/* Custom key/value pairs kept for a report, at most maxEntries of them. */
package unnamed;

import java.util.HashMap;

public class KeyMap {
    public final HashMap values = new HashMap();
    public final int maxEntries;

    public KeyMap(int maxEntries) {
        this.maxEntries = maxEntries;
    }
}
