/* Common base of the app's component objects. */
package unnamed;

public abstract class BaseObject {
}
