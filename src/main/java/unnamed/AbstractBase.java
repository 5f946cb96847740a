/* Empty abstract base of holders; declares nothing. */
package unnamed;

public abstract class AbstractBase {
}
