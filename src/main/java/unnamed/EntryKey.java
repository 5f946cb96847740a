// The key of a map entry node.
package unnamed;

public interface EntryKey {
}
