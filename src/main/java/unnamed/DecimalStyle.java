/*
 * A stateless value with one shared instance: every DecimalStyle equals every other, and all hash
 * to the same constant.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class DecimalStyle {

    public static final DecimalStyle STANDARD = new DecimalStyle();

    static {
        new ConcurrentHashMap<>(16, 0.75f, 2);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any DecimalStyle counts as equal, because the class has no fields to compare.
        if (obj instanceof DecimalStyle) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 182;
    }

    @Override
    public String toString() {
        return "DecimalStyle[0+-.]";
    }


}
