/*
 * An AutoCloseable whose close() does nothing, so try-with-resources releases nothing.
 */
package unnamed;

public final class ClosableScope implements AutoCloseable {
    @Override
    public final void close() {
    }
}
