/* Empty abstract base of singleton holders; declares nothing. */
package unnamed;

public abstract class SingletonBase {
}
