// Normalises algorithm names so that names of one cipher compare equal.
package unnamed;

import java.util.Locale;

public final class AlgorithmNames {
    private AlgorithmNames() {
    }

    /** The name in upper case, as cipher names are compared. */
    public static String normalize(String name) {
        return name.toUpperCase(Locale.ROOT);
    }
}
