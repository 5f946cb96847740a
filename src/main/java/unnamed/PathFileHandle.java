/*
 * FileHandle backed by a java.nio Path held in the inherited source field. Each accessor casts
 * that field, so a source that is not a Path fails with ClassCastException at first use, not at
 * construction.
 */
package unnamed;

import java.io.File;
import java.nio.channels.Channel;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;

public final class PathFileHandle extends FileHandle {
    @Override // unnamed.FileHandle
    public final Channel openChannel(OpenOption... openOptions) {
        try {
            // Checked IOExceptions from Files.newByteChannel pass through sneakyThrow without
            // being declared.
            return Files.newByteChannel((Path) this.source, openOptions);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // unnamed.FileHandle
    public final File getFile() {
        return ((Path) this.source).toFile();
    }

    @Override // unnamed.FileHandle
    public final Path getPath() {
        return (Path) this.source;
    }

    /**
     * Accepts any Object; the Path cast is put off until an accessor runs.
     */
    public PathFileHandle(Object source) {
        super(source);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
