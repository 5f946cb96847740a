/* The files to pack exceed the share ZIP's size limit. */
package unnamed;

import java.io.IOException;

public final class ZipLimitException extends IOException {
    public ZipLimitException(long bytes) {
        super("ZIP too large: " + bytes + " bytes");
    }
}
