/*
 * Shared supplier that returns the GbraidFlags held in a LazyValue wrapping an instance created in
 * the constructor.
 */
package unnamed;

public final class LazyHolder implements Supplier2 {
    public static final LazyHolder instance = new LazyHolder();
    public final LazyValue lazyValue;

    public LazyHolder() {
        GbraidFlags holder = new GbraidFlags();
        this.lazyValue = new LazyValue(holder);
    }

    @Override
    public final Object get() {
        return (GbraidFlags) lazyValue.value;
    }
}
