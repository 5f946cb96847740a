/*
 * Supplies one value as an Object, taking no arguments.
 */
package unnamed;

public interface ValueProvider2 {
    Object getValue();
}
