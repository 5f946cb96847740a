/* Base of the static array helpers. */
package unnamed;

public abstract class ArrayUtilsBase {
}
