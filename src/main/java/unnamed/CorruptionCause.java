/* A stored file could not be read back because its contents are damaged. */
package unnamed;

import java.io.IOException;

public class CorruptionCause extends IOException {
    public CorruptionCause(String message, Throwable cause) {
        super(message, cause);
    }
}
