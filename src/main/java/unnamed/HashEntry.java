/* An entry of a hash table that holds its value as another entry. */
package unnamed;

public interface HashEntry {
    HashEntry getValue();
}
