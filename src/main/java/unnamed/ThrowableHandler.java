/* A one-argument transform that may fail with an I/O error (used to print elements of a joined list). */
package unnamed;

import java.io.IOException;

public interface ThrowableHandler {
    Object invoke(Object value) throws IOException;
}
