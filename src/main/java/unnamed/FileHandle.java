// A file reached through some source (a Path, a File ...): its channel, File and Path.
package unnamed;

import java.io.File;
import java.nio.channels.Channel;
import java.nio.file.OpenOption;
import java.nio.file.Path;

public abstract class FileHandle {
    public final Object source;

    public FileHandle(Object source) {
        this.source = source;
    }

    public abstract Channel openChannel(OpenOption... openOptions);

    public abstract File getFile();

    public abstract Path getPath();
}
