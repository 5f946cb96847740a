/* Base of values that carry the index given to their constructor. */
package unnamed;

public abstract class IndexedBase {
    public final int index;

    public IndexedBase(int index) {
        this.index = index;
    }
}
