// The source whose keys a ChainedStringIterator walks; it declares no member of its own.
package unnamed;

public interface KeySource {
}
