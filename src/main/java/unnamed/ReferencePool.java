// The pool ObjectCache locks on, made with its starting size.
package unnamed;

public final class ReferencePool {
    public final int size;

    public ReferencePool(int size) {
        this.size = size;
    }
}
