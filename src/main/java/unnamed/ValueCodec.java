/*
 * Supplies a default value and reads values from a file stream or writes them out, throwing
 * IOException on failure.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;

public interface ValueCodec {
    Object getDefaultValue();
    Object readFrom(FileInputStream fileInStream)
            throws IOException;
    void writeTo(Object value, NonClosingOutputStream outStream) throws IOException;
}
