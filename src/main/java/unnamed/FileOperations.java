package unnamed;

import java.io.IOException;
import java.nio.file.Path;

/** The file system steps of a safe PDF save: a new temp file, an atomic replace, a sync. */
public interface FileOperations {
    TempDocument createFile(Path path) throws IOException;

    void replace(Path source, Path target) throws IOException;

    void syncFile(Path path) throws IOException;
}
