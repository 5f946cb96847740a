/*
 * Closes a resource the way try-with-resources does. When a primary exception is already in
 * flight, a failure during close is attached to it as suppressed. Otherwise an IOException from
 * close is rethrown unchecked through sneakyThrow, so callers need no throws clause. A null
 * resource is ignored.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public abstract class CloseHelper {

    public static final void closeWithSuppressed(Closeable resource, Throwable thrown) {
        try {
            if (resource != null) {
                if (thrown == null) resource.close();
                else {
                    try {
                        resource.close();
                    } catch (Throwable closeError) {
                        // Keeps the original exception as the one that propagates, with the close
                        // failure recorded beside it.
                        thrown.addSuppressed(closeError);
                    }

                }
            }
        } catch (IOException e) {
            // sneakyThrow never returns; writing throw here only satisfies the compiler's flow
            // checks.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
