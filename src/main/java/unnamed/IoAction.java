/*
 * Callback that runs one action and may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface IoAction {
    void run() throws IOException;
}
