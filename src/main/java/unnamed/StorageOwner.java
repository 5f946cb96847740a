// The session whose custom keys are stored: the key-value store and the session id.
package unnamed;

public final class StorageOwner {
    public final Object store;
    public final Object id;

    public StorageOwner(KeyValueStore store, String id) {
        this.store = store;
        this.id = id;
    }
}
