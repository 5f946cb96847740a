/*
 * Holds a shared static SortComparator built with the byte value 13.
 */
package unnamed;

public abstract class BaseKindHolder extends AbstractBase {
    public static final SortComparator defaultKind = new SortComparator((byte) 13);
}
