/* Common supertype of the shared Defaults instance; it adds no state. */
package unnamed;

public abstract class DefaultsBase {
}
