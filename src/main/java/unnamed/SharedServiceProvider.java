/*
 * Holds one SharedService, created with INSTANCE during class initialization and wrapped in a
 * LazyValue whose value get returns.
 */
package unnamed;

public final class SharedServiceProvider implements Supplier2 {
    public static final SharedServiceProvider INSTANCE = new SharedServiceProvider();
    public final LazyValue lazyValue;

    public SharedServiceProvider() {
        this.lazyValue = new LazyValue(new SharedService());
    }

    @Override // unnamed.Supplier2
    public final Object get() {
        return (SharedService) this.lazyValue.value;
    }
}
