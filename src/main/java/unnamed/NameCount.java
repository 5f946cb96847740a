/*
 * Immutable pair of a name and a count, with no behaviour.
 */
package unnamed;

public final class NameCount {
    public final int count;
    public final String name;

    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
