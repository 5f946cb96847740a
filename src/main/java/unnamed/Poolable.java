// A pooled object (shrunk name): a() hands it back to its pool.
package unnamed;

public interface Poolable {
    void a();
}
