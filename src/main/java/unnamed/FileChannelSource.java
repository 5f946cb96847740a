/* Opens a file channel to read from. */
package unnamed;

import java.io.IOException;
import java.nio.channels.FileChannel;

public interface FileChannelSource {
    FileChannel openChannel() throws IOException;
}
