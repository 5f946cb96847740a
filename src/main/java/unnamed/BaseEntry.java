/*
 * Abstract Lockable base whose constructor always passes 0 to BaseRecordHolder.
 */
package unnamed;

public abstract class BaseEntry
extends BaseRecordHolder
implements Lockable {
    public static final int NO_FLAGS = 0;

    protected BaseEntry() {
        super(0);
    }
}
