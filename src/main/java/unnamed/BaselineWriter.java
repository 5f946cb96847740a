/* Writes an editor's baseline copy of the document into the given file stream. */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;

public interface BaselineWriter {
    void saveBaseline(FileOutputStream out) throws IOException;
}
