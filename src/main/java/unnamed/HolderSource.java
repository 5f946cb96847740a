/* Holds the source object a factory or codec reads from (a parsed document, a component container's values). */
package unnamed;

public class HolderSource {
    public final Object source;

    public HolderSource(Object source) {
        this.source = source;
    }
}
