/* Creates a component from the container of the components it depends on. */
package unnamed;

public interface ComponentCreator {
    Object registerComponents(HolderSource container);
}
