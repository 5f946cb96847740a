/* A map whose segments and entries an EntryHelper makes. */
package unnamed;

public interface EntryMap {
}
