package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

/** The file a save will replace, with its length when the save began. */
public final class PreparedInput {
    public final Path path;
    public final long length;

    public PreparedInput(Path path) throws IOException {
        this.path = path;
        this.length = Files.size(path.toRealPath(LinkOption.NOFOLLOW_LINKS));
    }
}
