// Publishes a saved document: moves the pending file over the target, then settles the published file.
package unnamed;

import java.io.IOException;
import java.nio.file.Path;

public interface FileReplacer {
    void replace(Path source, Path target) throws IOException;

    void discard(Path target) throws IOException;
}
