// The value of a map entry node.
package unnamed;

public interface EntryValue {
}
