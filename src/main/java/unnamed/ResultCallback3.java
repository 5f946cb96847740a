/*
 * Single-method callback interface taking one Event argument, usable as a lambda target.
 */
package unnamed;

public interface ResultCallback3 {
    void onResult(Event eventData);
}
