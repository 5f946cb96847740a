/* An entry of an EntryMap segment. */
package unnamed;

public interface EntryBase {
}
