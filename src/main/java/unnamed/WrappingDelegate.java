/* A Delegate that wraps an inner component, in the given mode. */
package unnamed;

public final class WrappingDelegate implements Delegate {
    public final int mode;
    public final Object inner;

    public WrappingDelegate(int mode, Object inner) {
        this.mode = mode;
        this.inner = inner;
    }
}
