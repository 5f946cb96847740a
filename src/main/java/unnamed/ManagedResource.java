// A resource that a ResourceCloser closes.
package unnamed;

import java.io.Closeable;

public interface ManagedResource extends Closeable {
}
