/* Simple case folding of code points, as regular expressions use it for case-insensitive matching. */
package unnamed;

import java.util.TreeSet;

public abstract class CaseFolding {
    /**
     * The next code point after r that folds to the same letter, wrapping round to the smallest;
     * r itself when it has no other case. For example 'A' gives 'a' and 'a' gives 'A'.
     */
    public static int simpleFold(int r) {
        TreeSet<Integer> orbit = new TreeSet<>();
        orbit.add(r);
        int lower = Character.toLowerCase(r);
        int upper = Character.toUpperCase(r);
        orbit.add(lower);
        orbit.add(upper);
        orbit.add(Character.toTitleCase(r));
        orbit.add(Character.toLowerCase(upper));
        orbit.add(Character.toUpperCase(lower));
        Integer next = orbit.higher(r);
        return next != null ? next : orbit.first();
    }
}
