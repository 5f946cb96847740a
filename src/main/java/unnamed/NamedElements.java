/* A type descriptor that lists the serial names of its elements itself. */
package unnamed;

import java.util.Set;

public interface NamedElements {
    Set serialNames();
}
