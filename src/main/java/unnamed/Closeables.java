/* Closes a resource at the end of a block; a failure while closing after an error is added to that error. */
package unnamed;

public abstract class Closeables {
    public static void closeFinally(AutoCloseable resource, Throwable cause) {
        if (resource == null) return;
        try {
            resource.close();
        } catch (Throwable closeError) {
            if (cause != null) {
                cause.addSuppressed(closeError);
                return;
            }
            if (closeError instanceof RuntimeException) throw (RuntimeException) closeError;
            if (closeError instanceof Error) throw (Error) closeError;
            throw new RuntimeException(closeError);
        }
    }
}
