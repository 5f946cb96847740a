/* Base of image-loader modules that register components and options. */
package unnamed;

public abstract class ComponentRegistrar2 {
}
