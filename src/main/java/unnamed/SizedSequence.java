/* Something that can tell how many elements it holds. */
package unnamed;

public interface SizedSequence {
    int size();
}
