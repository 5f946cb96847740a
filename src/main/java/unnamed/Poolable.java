// A pooled object: release() hands it back to its pool.
package unnamed;

public interface Poolable {
    void release();
}
