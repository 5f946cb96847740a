// equals and hashCode as the Set contract defines them, for the app's own set views.
package unnamed;

import java.util.Set;

public final class SetSupport {
    private SetSupport() {
    }

    /** True when other is a Set with the same size whose elements set contains. */
    public static boolean setEquals(Set set, Object other) {
        if (set == other) {
            return true;
        }
        if (!(other instanceof Set)) {
            return false;
        }
        Set that = (Set) other;
        return set.size() == that.size() && set.containsAll(that);
    }

    /** The sum of the elements' hash codes, a null element counting 0. */
    public static int setHashCode(Set set) {
        int hash = 0;
        for (Object element : set) {
            hash += element != null ? element.hashCode() : 0;
        }
        return hash;
    }
}
