/* Opens a character stream over a text source (a file read with its detected encoding). */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public interface ReaderSource {
    Reader open() throws IOException;
}
