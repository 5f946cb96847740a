/*
 * Creates, atomically replaces and flushes files on the local disk through java.nio; the only
 * state is the kind tag.
 */
package unnamed;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

/** FileOperations on the local file system. */
public final class DefaultFileOperations implements FileOperations {
    public final byte kind;

    public DefaultFileOperations(byte kind) {
        this.kind = kind;
    }

    @Override
    public TempDocument createFile(Path path) throws IOException {
        return new TempDocument(path);
    }

    @Override
    public void replace(Path source, Path target) throws IOException {
        // With ATOMIC_MOVE, Files.move throws AtomicMoveNotSupportedException instead of falling
        // back to copy and delete, for example across file stores.
        Files.move(source, target, StandardCopyOption.ATOMIC_MOVE);
    }

    @Override
    public void syncFile(Path path) throws IOException {
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.WRITE)) {
            // force(true) flushes metadata as well as content; WRITE without CREATE makes a
            // missing file throw NoSuchFileException.
            channel.force(true);
        }
    }
}
