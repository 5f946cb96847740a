/* Model loader: says whether it can load a model and builds the key and fetcher that load it. */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

public interface FactoryNode {
    boolean handles(Object model);

    ModelLoader.LoadData build(Object model, int width, int height, Options options);
}
