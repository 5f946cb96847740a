/* A model loader made by a loader factory: says whether it can load a model and builds what loads it. */
package unnamed;

public interface LoaderFactory extends FactoryNode {
}
