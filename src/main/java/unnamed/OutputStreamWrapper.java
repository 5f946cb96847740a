// The stream a Serializer writes a value to: it hands every write on to the file's stream.
package unnamed;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class OutputStreamWrapper extends FilterOutputStream {
    public OutputStreamWrapper(OutputStream out) {
        super(out);
    }
}
