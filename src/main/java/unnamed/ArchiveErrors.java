/* Errors raised while expanding archive or compressed data. */
package unnamed;

import java.io.IOException;

public abstract class ArchiveErrors {
    /** Always throws: an IOException with the message, rethrown without being declared. */
    public static void raise(String message) {
        ArchiveErrors.<RuntimeException>sneakyThrow(new IOException(message));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
