/* Empty abstract base of the collection templates; declares nothing. */
package unnamed;

public abstract class CollectionTemplate {
}
