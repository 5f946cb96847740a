package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Gives an extensionless document path a name the readers can be chosen by: when the file's
 * leading bytes prove a format, the path with "." and that format appended (for example
 * "/tmp/a" holding a PDF gives "/tmp/a.pdf"); otherwise the path unchanged. Only the name is
 * changed; nothing on disk is renamed.
 */
public final class PathNormalizer {

    private PathNormalizer() {
    }

    public static String normalize(String filePath) throws IOException {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return filePath;
        }
        String format = FormatSniffer.detectByMagic(file, false);
        if (format == null || format.isEmpty()) {
            return filePath;
        }
        return filePath + "." + format;
    }
}
