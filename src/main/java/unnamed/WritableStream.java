/*
 * Data that can be read as an InputStream or written to a buffered stream.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;

public interface WritableStream {
    InputStream getInputStream() throws StreamException;
    void writeTo(BufferedOutputStream outputStream) throws IOException, StreamException;
}
