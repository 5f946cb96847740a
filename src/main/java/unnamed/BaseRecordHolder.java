// Base of the record holders: keeps the flags word that its subclasses pass up.
package unnamed;

public abstract class BaseRecordHolder {
    protected final int flags;

    protected BaseRecordHolder(int flags) {
        this.flags = flags;
    }
}
