/* Empty abstract base of result holders; declares nothing. */
package unnamed;

public abstract class ResultHolderBase {
}
