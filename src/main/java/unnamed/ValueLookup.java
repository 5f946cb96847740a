/*
 * Looks up a Double value by row and column index.
 */
package unnamed;

public interface ValueLookup {
    Double lookup(int row, int col);
}
