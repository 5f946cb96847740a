/* Listens to a viewer's rendering (ViewerSession keeps one). */
package unnamed;

public interface RenderListener {
}
