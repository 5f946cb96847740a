/*
 * Closes a TaggedBridge's payload; it must be a ManagedResource, or close throws
 * ClassCastException.
 */
package unnamed;

import java.io.IOException;

public final class ResourceCloser implements AutoCloseable {
    public final TaggedBridge resource;

    public ResourceCloser(TaggedBridge resource) {
        this.resource = resource;
    }

    @Override
    public final void close() throws IOException {
        ((ManagedResource) resource.payload).close();
    }
}
