/* Supplies the value at an index. */
package unnamed;

public interface IndexedSource {
    Object get(Integer index);
}
