// Base of the input streams that remember being closed: close() sets closed, which their reads check.
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractInputStream extends InputStream {
    public boolean closed;

    @Override
    public void close() throws IOException {
        super.close();
        closed = true;
    }
}
