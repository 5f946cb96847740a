package unnamed;

import java.io.IOException;

/** fail ends a read with an IOException; wrap turns a parse failure into a rejected argument. */
public final class IoErrors {
    private IoErrors() {
    }

    public static void fail(String message) {
        throw IoErrors.<RuntimeException>sneaky(new IOException(message));
    }

    public static RuntimeException wrap(String message, Throwable cause) {
        return new IllegalArgumentException(message, cause);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
