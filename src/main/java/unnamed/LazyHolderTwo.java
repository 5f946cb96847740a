/*
 * Shared supplier that returns the DefaultFlags held in a LazyValue wrapping an instance created
 * in the constructor.
 */
package unnamed;

public final class LazyHolderTwo implements Supplier2 {
    public static final LazyHolderTwo instance = new LazyHolderTwo();
    public final LazyValue lazyValue;

    public LazyHolderTwo() {
        DefaultFlags holder = new DefaultFlags();
        this.lazyValue = new LazyValue(holder);
    }

    @Override
    public final Object get() {
        return (DefaultFlags) lazyValue.value;
    }
}
