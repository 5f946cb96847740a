/* Holds the value a shared provider hands out; the value is set once at construction. */
package unnamed;

public final class LazyValue {
    public final Object value;

    public LazyValue(Object value) {
        this.value = value;
    }
}
