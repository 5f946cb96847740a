/*
 * A singleton supplier that wraps one new SharedValue in a LazyValue when constructed; get returns
 * that holder's value cast to SharedValue.
 */
package unnamed;

public final class SharedValueProvider
implements Supplier2 {
    public static final SharedValueProvider instance = new SharedValueProvider();
    public final LazyValue lazy;

    public SharedValueProvider() {
        SharedValue sharedValue = new SharedValue();
        this.lazy = new LazyValue(sharedValue);
    }

    @Override
    public final SharedValue get() {
        return (SharedValue)this.lazy.value;
    }
}
