// Argument checks shared by the preference holders: requireKey rejects a null key at once.
package unnamed;

import java.util.Objects;

public final class KeyChecks {
    private KeyChecks() {
    }

    public static void requireKey(String value) {
        Objects.requireNonNull(value);
    }
}
