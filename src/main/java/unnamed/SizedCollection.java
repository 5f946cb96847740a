// A collection that can tell how many elements it holds.
package unnamed;

public interface SizedCollection {
    int size();
}
