/* Empty abstract base of variants; declares nothing. */
package unnamed;

public abstract class BaseVariant {
}
