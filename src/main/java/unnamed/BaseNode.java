// A hash table node that holds its key and the key's hash.
package unnamed;

public abstract class BaseNode implements Node2 {
    public final int hash;
    public final Object key;

    protected BaseNode(int hash, Object key) {
        this.hash = hash;
        this.key = key;
    }
}
