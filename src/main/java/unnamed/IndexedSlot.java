/*
 * Final IndexedBase subclass that only passes its int argument to the parent constructor.
 */
package unnamed;

public final class IndexedSlot extends IndexedBase {
    public IndexedSlot(int i) {
        super(i);
    }
}
