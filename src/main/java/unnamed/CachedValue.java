/* A value built once by SingletonHolder's factory and kept for later readers. */
package unnamed;

public final class CachedValue {
    public final Object value;

    public CachedValue(Object value) {
        this.value = value;
    }
}
