/* A running request that takes the result of its load. */
package unnamed;

public interface RequestEntry {
    void handleResult(Activity2 result);
}
