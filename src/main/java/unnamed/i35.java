// A pooled object (shrunk name): a() hands it back to its pool.
package unnamed;

public interface i35 {
    void a();
}
