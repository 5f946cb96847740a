/* A stored configuration file could not be read back. */
package unnamed;

import java.io.IOException;

public final class ConfigCorruptionException extends IOException {
    public ConfigCorruptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
