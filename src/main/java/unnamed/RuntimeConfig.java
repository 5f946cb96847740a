/* The flags switched on for a runtime. */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class RuntimeConfig {
    public final Set<String> enabled = new HashSet<>();

    public boolean isEnabled(String scope, String flag) {
        return enabled.contains(flag);
    }
}
