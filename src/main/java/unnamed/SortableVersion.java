/*
 * Holds a major/minor version pair with a name and a description, ordered by major and then minor.
 * The name and description play no part in the ordering.
 */
package unnamed;

public final class SortableVersion implements Comparable {
    public final int major;
    public final int minor;
    public final String name;
    public final String description;

    public SortableVersion(final int major, final int minor, String name, String description) {
        // Calling getClass throws NullPointerException when name or description is null.
        name.getClass();
        description.getClass();
        this.major = major;
        this.minor = minor;
        this.name = name;
        this.description = description;
    }
    @Override public int compareTo(Object a) {
        SortableVersion b = (SortableVersion)a;
        b.getClass();
        // Sign of the difference gives the order: 2.5 against 2.3 gives 0 for major, then 5 - 3 =
        // 2, so 2.5 sorts after.
        int diff = major - b.major;
        if(diff == 0) {
            diff = minor - b.minor;
        }
        return diff;
    }
}
