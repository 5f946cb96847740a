// Argument checks shared by the preference holders: d rejects a null key at once.
package unnamed;

import java.util.Objects;

public final class ko8 {
    private ko8() {
    }

    public static void d(String value) {
        Objects.requireNonNull(value);
    }
}
