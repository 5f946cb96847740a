// The stored data could not be read back (it is corrupt).
package unnamed;

import java.io.IOException;

public final class StoreCorruptionException extends IOException {
    public StoreCorruptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
