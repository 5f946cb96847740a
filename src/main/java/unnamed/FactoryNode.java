/* Model loader: says whether it can load a model and builds the key and fetcher that load it. */
package unnamed;

public interface FactoryNode {
    boolean handles(Object model);

    LoaderResult build(Object model, int width, int height, LoadOptions options);
}
