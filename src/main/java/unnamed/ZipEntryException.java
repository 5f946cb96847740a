/* A selected file could not be read while packing the share ZIP. */
package unnamed;

import java.io.IOException;

public final class ZipEntryException extends IOException {
    public ZipEntryException(String name, Throwable cause) {
        super("Cannot read " + name, cause);
    }
}
