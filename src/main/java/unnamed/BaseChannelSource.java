// A source of data that a channel, file or path is opened on; range is what the source stands for.
package unnamed;

import java.io.File;
import java.nio.channels.Channel;
import java.nio.file.OpenOption;
import java.nio.file.Path;

public abstract class BaseChannelSource {
    public final Object range;

    protected BaseChannelSource(Object range) {
        this.range = range;
    }

    public abstract Channel openChannel(OpenOption... options);

    public abstract File getFile();

    public abstract Path getPath();
}
