package unnamed;

import java.io.File;

// The last segment of a path: the file's own name.
public final class PathNameExtractor {

    public static String extractName(String path) {
        return new File(path).getName();
    }
}
