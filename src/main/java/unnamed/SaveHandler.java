package unnamed;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** FileOperations for a save that checks the original again before its replacement is moved over it. */
public interface SaveHandler extends FileOperations {
    /** Checks the original against the state described by the written replacement. */
    void captureBaseline(Path replacement) throws IOException;

    void replaceFile(Path replacement, Path target) throws IOException;

    default PreparedInput prepareInput(Path target) throws IOException {
        return new PreparedInput(target);
    }

    @Override
    default TempDocument createFile(Path path) throws IOException {
        return new TempDocument(path);
    }

    @Override
    default void replace(Path source, Path target) throws IOException {
        captureBaseline(source);
        replaceFile(source, target);
    }

    @Override
    default void syncFile(Path path) throws IOException {
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.WRITE)) {
            channel.force(true);
        }
    }
}
