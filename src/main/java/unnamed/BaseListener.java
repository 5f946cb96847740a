// Base of the app's event listeners; flags are given by the subclass.
package unnamed;

public abstract class BaseListener {
    public final int flags;

    protected BaseListener(int flags) {
        this.flags = flags;
    }
}
