// A callback registry known under a key (WeakCache keeps one per key string).
package unnamed;

public class KeyedRegistry extends CallbackRegistry {
    public final Object key;

    public KeyedRegistry(Object key) {
        this.key = key;
    }
}
