/* Checks made before a file is replaced by writing a temporary file next to it. */
package unnamed;

import java.io.File;
import java.io.IOException;

public abstract class FileChecks {
    /** Throws when the file's folder is missing and cannot be created, or the file is a directory. */
    public static void verify(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Unable to create parent directories of " + file);
        }
        if (file.isDirectory()) {
            throw new IOException(file + " is a directory");
        }
    }
}
