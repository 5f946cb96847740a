/* Supplies a document's embedded resource (image, style, font) by its path relative to the document folder. */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface AssetSource {
    InputStream open(String path) throws IOException;
}
