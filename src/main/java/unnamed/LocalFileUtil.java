package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;

/** Local file checks for the editors. */
public final class LocalFileUtil {
    /** True for an existing regular file (not a folder), without following a final symbolic link. */
    public static boolean exists(File file) {
        return file != null && Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS);
    }
}
