/*
 * Interface with one method returning a PrimitiveValue delegate.
 */
package unnamed;

public interface Provider4 {
    PrimitiveValue getDelegate();
}
